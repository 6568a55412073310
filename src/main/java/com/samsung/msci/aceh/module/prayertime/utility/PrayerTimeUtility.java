/*
 * Computes a day's prayer times from stored settings and formats them, picks the next upcoming
 * prayer, and supplies small helpers for countdown strings, Friday checks, the Hijri adjustment,
 * nearest-city URLs, connectivity and storage state. calculatePrayingTimes reads location, method
 * and per-prayer minute adjustments through PrayertimePreferencesUtility, passes them with the
 * device's GMT offset into PrayTimeCalculate, and stamps each resulting PrayerTime with a display
 * string. determineNextPrayTime builds on it and recalculates for following days when a day has no
 * prayer left. Most members are static; the lazily created instance serves only the few instance
 * methods for display names.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeSettingController;
import com.samsung.msci.aceh.module.prayertime.exception.NoPrayerTimeException;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DurationFieldType;
import org.joda.time.chrono.GregorianChronology;

/**
 * Utility class for PrayerTime module.
 *
 */
public class PrayerTimeUtility {

    /**
     * Preference key under which the Hijri day adjustment is stored as an int, read and written
     * through PrayertimePreferencesUtility.
     */
    public static final String HIJRI_ADJUSTMENT = "HIJRIADJ";
    /**
     * Appended to a base URL and filled by composeNearestCityUrl with latitude and longitude
     * rounded to three decimals.
     */
    public final static String URL_EXTEND_NEAREST_CITY = "search/city?latitude=%.3f&longitude=%.3f";// getNearestCity
    /**
     * Suffix followed by the profile id; both URL builders add it only when that id is non-empty.
     */
    public final static String URL_EXTEND_NEAREST_CITY_WITH_PROFILE_ID = "&id=";// getNearestCity
    private static PrayerTimeUtility instance = null;
    private static final String TAG = PrayerTimeUtility.class.getSimpleName();
    /**
     * Filled in order with language, latitude and longitude as plain strings, so the coordinates
     * keep full precision.
     */
    private final static String URL_EXTEND_NEAREST_CITY_HOME = "search/city?language=%s&latitude=%s&longitude=%s";// getNearestCity

    /**
     * Fallback coordinates used by calculatePrayingTimes when no last location has been saved.
     */
    private static final Double DEFAULT_LAT = -6.211544;
    private static final Double DEFAULT_LONG = 106.845172;

    public static synchronized void setInstance(PrayerTimeUtility instance) {
        PrayerTimeUtility.instance = instance;
    }

    /**
     * Creates the shared instance on the first call; synchronized so that concurrent first calls
     * get the same object. setInstance can replace it, for example with a subclass.
     */
    public static synchronized PrayerTimeUtility getInstance() {
        if (null == instance) {
            setInstance(new PrayerTimeUtility());
        }
        return instance;
    }

    /**
     * Builds the prayer list for the calendar day of date. Location comes from the saved latitude
     * and longitude strings and falls back to the default coordinates when either is null or
     * empty; a saved value that is not a number makes Double.parseDouble throw
     * NumberFormatException. Time format, calculation method, juristic method, daylight saving and
     * the minute adjustments are all set on the calculator before getListPrayerTime runs.
     */
    public static ArrayList<PrayerTime> calculatePrayingTimes(Context context, Date date) {
        PrayertimePreferencesUtility preferUtil = PrayertimePreferencesUtility.getInstance();

        String lastLocationLat = preferUtil.loadData(context, PrayertimePreferencesUtility.LAST_LOCATION_LAT);
        String lastLocationLon = preferUtil.loadData(context, PrayertimePreferencesUtility.LAST_LOCATION_LONG);

        // device GMT offset in hours, including any minute part
        Date todayDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        // The "Z" pattern formats in the device's default zone at the current instant; the GMT
        // calendar only supplies "now". The offset therefore reflects any daylight shift in effect
        // now, not on the requested date.
        String gmtOffset = new SimpleDateFormat("Z").format(todayDate);
        // The first character is the sign, '+' or '-'.
        String gmtOffsetPrefix = gmtOffset.substring(0, 1);
        // The hour and minute digits are read: "+0700" gives 7.0, "-0300" gives -3.0, and "+0530"
        // gives 5.5.
        double gmtOffsetD = Double.parseDouble(gmtOffset.substring(1, 3))
                + Double.parseDouble(gmtOffset.substring(3, 5)) / 60.0;
        // Applies the sign: "-0330" is first read as 3.5 and becomes -3.5.
        gmtOffsetD *= gmtOffsetPrefix.equalsIgnoreCase("+") ? 1 : -1;

        PrayTimeCalculate prayTimeCalculate = new PrayTimeCalculate();
        prayTimeCalculate.setTimeFormat(preferUtil.loadDataOfInt(context,
                PrayertimePreferencesUtility.TIMEFORMAT_PRAYERTIME_KEY));
        prayTimeCalculate.setCalcMethod(PrayerTimeSettingController.loadCalculationMethodValue(context));
        prayTimeCalculate.setJuristicMethod(preferUtil.loadDataOfInt(context,
                PrayertimePreferencesUtility.JURISTIC_METHOD_PRAYERTIME_KEY));
        // The high-latitude rule is fixed (angle based) rather than read from preferences; the
        // engine always applies it.
        prayTimeCalculate.setDaylightSaving(preferUtil.loadDataOfInt(context,
                PrayertimePreferencesUtility.DAYLIGHT_SAVING_PRAYERTIME_KEY));
        // Minute offsets per prayer, in the order getMinuteAdjustment builds them.
        int offsets[] = getMinuteAdjustment(context);
        prayTimeCalculate.setAdjustments(offsets);

        ArrayList<PrayerTime> listPrayerTime = null;
        if (lastLocationLat == null || lastLocationLon == null || lastLocationLat.isEmpty()
                || lastLocationLon.isEmpty()) {
            listPrayerTime = prayTimeCalculate.getListPrayerTime(
                    getCalendar(date),
                    DEFAULT_LAT,
                    DEFAULT_LONG, gmtOffsetD);
        } else {
            listPrayerTime = prayTimeCalculate.getListPrayerTime(
                    getCalendar(date),
                    Double.parseDouble(lastLocationLat),
                    Double.parseDouble(lastLocationLon), gmtOffsetD);
        }

        // Display strings are written back into each PrayerTime, so callers get both the millis
        // and the text.
        SimpleDateFormat formatter = getDateFormatter(context, gmtOffsetD);
        if (formatter != null) {
            for (PrayerTime prayerTime : listPrayerTime) {
                // Formatting uses the formatter's default time zone, which is the device zone.
                prayerTime.setTimeString(formatter.format(new Date(prayerTime.getTime())));
            }
        }

        return listPrayerTime;
    }

    /**
     * A stored value of 0, which is also the value when the setting is unset, selects 24-hour
     * "HH:mm" (e.g. 18:05). Any other value selects 12-hour "hh:mm a" (06:05 PM). The English
     * locale keeps Western digits and the AM/PM marker regardless of the device language.
     */
    private static SimpleDateFormat getDateFormatter(Context context, double gmtOffsetD) {
        return 0 == PrayertimePreferencesUtility.getInstance().loadDataOfInt(context,
                PrayertimePreferencesUtility.TIMEFORMAT_PRAYERTIME_KEY) ? new SimpleDateFormat(
                "HH:mm", new Locale("en"))
                : new SimpleDateFormat("hh:mm a", new Locale("en"));
    }

    /**
     * Get display names of the given calendar fields in defined language
     *
     * @param cal
     * @param fields
     * @param style
     * @param separator
     * @param locale
     * @return
     */
    public final String getGregorianDisplayName(Calendar cal, int[] fields, int style, String separator, Locale locale) {
        // A separator goes only between entries. A field that has no text name, such as
        // DAY_OF_MONTH, falls back to its numeric value. For example, fields {DAY_OF_MONTH, MONTH}
        // with SHORT style, separator " " and an English locale give "5 Jan".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.length; ++i) {
            String value = cal.getDisplayName(fields[i], style, locale);
            if (i != 0) {
                sb.append(separator);
            }
            if (value == null) {
                sb.append(cal.get(fields[i]));
            } else {
                sb.append(value);
            }
        }
        return sb.toString();
    }

    /**
     * Get prayer time adjustment in minute
     *
     * @param context
     * @return
     */
    private static int[] getMinuteAdjustment(
            Context context) {

        PrayertimePreferencesUtility preferUtil = PrayertimePreferencesUtility.getInstance();
        // Seven entries, each 0 when its key is unset. The array is handed to setAdjustments as
        // is, so the entry order must match what that method expects.
        int[] offsets = new int[]{
                preferUtil.loadDataOfInt(context, PrayertimePreferencesUtility.ADJUSTMENT_PRAYERTIME_FAJR_KEY),
                preferUtil.loadDataOfInt(context, PrayertimePreferencesUtility.ADJUSTMENT_PRAYERTIME_SYURUQ_KEY),
                preferUtil.loadDataOfInt(context, PrayertimePreferencesUtility.ADJUSTMENT_PRAYERTIME_DHUHR_KEY),
                preferUtil.loadDataOfInt(context, PrayertimePreferencesUtility.ADJUSTMENT_PRAYERTIME_ASR_KEY),
                preferUtil.loadDataOfInt(context, PrayertimePreferencesUtility.ADJUSTMENT_PRAYERTIME_MAGRIB_KEY),
                preferUtil.loadDataOfInt(context, PrayertimePreferencesUtility.ADJUSTMENT_PRAYERTIME_MAGRIB_KEY),
                preferUtil.loadDataOfInt(context, PrayertimePreferencesUtility.ADJUSTMENT_PRAYERTIME_ISHA_KEY)
        };

        return offsets;
    }

    private static Calendar getCalendar(Date date) {
        // Uses the default zone and locale; only the instant is taken from date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal;
    }

    /**
     * Get array of month of year short format
     *
     * @param context
     * @return
     */
    public String[] getMonthOfYearDisplayName(Context context) {

        // Names come from the app's string-array resource, so they follow the resource locale
        // rather than the language that getMonth uses.
        String[] shortMonths = context.getResources().getStringArray(R.array.short_months_of_year);

        return shortMonths;
    }

    /**
     * Get month name of selected language
     *
     * @param context
     * @param index
     * @return
     */
    public String getMonth(Context context, int index) {
        // Month names follow the language reported by IslamicServices. The index is zero-based, so
        // 0 is January. getShortMonths has a thirteenth entry, so 12 returns that entry, while
        // negative or larger values throw ArrayIndexOutOfBoundsException.
        IslamicServices mIslamicServices = new IslamicServices(context);
        String languageCode = mIslamicServices.getCurrentLanguageID();
        return new DateFormatSymbols(new Locale(languageCode)).getShortMonths()[index];
    }

    /**
     * Get Hijri adjustment date
     *
     * @param context
     * @return
     */
    public static int getHijriAdjustment(Context context) {
        // Returns 0 when nothing is stored, and also when the preference read throws
        // NullPointerException, for example because context is null.
        int adj = 0;
        try {
            Log.d("DEBUG", "setGregorianDate(Date date) Hijri Adjustment : " + adj);
            adj = PrayertimePreferencesUtility.getInstance().loadDataOfInt(context, HIJRI_ADJUSTMENT);

        } catch (NullPointerException e) {
            Log.e("DEBUG", "setGregorianDate(Date date) PrayerTimeHandler : " + e.getLocalizedMessage());
        }
        return adj;
    }

    /**
     * Set Hijri Adjustment date
     *
     * @param hijriAdjustment
     * @param context
     */
    public static void setHijriAdjustment(int hijriAdjustment, Context context) {
        // Accepts -2 through 2 inclusive with a non-null context and stores the value as an int;
        // anything else throws IllegalArgumentException.
        if (hijriAdjustment < -2 | hijriAdjustment > 2 | context == null)
            throw new IllegalArgumentException(
                    "setHijriAdjustment need context or HijriAdjustment need to between these 3 values, -1 , 0 or 1");
        else
            PrayertimePreferencesUtility.getInstance().saveData(context, HIJRI_ADJUSTMENT, hijriAdjustment);
    }

    /**
     * Check Jumah Day
     *
     * @param context
     * @return
     */
    public static boolean isJumahDay(Context context) {
        // Checks against the current moment.
        return isJumahDay(context, System.currentTimeMillis());
    }

    /**
     * Check Jumahday
     *
     * @param context
     * @param timeMillis
     * @return
     */
    public static boolean isJumahDay(Context context, long timeMillis) {
        // The day of week is taken in Joda's default time zone, so the same instant can be Friday
        // on one device and Thursday on another. Adding zero days leaves the date unchanged.
        DateTime dateTime = new DateTime(timeMillis, GregorianChronology.getInstance());
        int currentDay = dateTime.withFieldAdded(DurationFieldType.days(), 0).getDayOfWeek();

        if (DateTimeConstants.FRIDAY == currentDay) {
            return true;
        }
        return false;
    }

    /**
     * get the remaining time for notification in the next day
     *
     * @param dateInMilis
     * @return string of the remaining time
     */
    public static String getRemainingTime2(long dateInMilis) {
        // Produces "HH : MM" for the time left until dateInMilis, or "00 : 00" when that moment is
        // now or already past. Hours do not wrap at 24, and seconds are dropped. For example,
        // 3,725,000 ms left is 1 hour and 62 % 60 = 2 minutes, giving "01 : 02".
        String text;
        long remainingTime = -1;
        text = String.format(new Locale("id"), "%02d : %02d", 0, 0);
        remainingTime = dateInMilis - System.currentTimeMillis();

        long hours = 0;
        if (remainingTime > 0) {
            try {
                hours = TimeUnit.MILLISECONDS.toHours(remainingTime);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime)
                        % TimeUnit.HOURS.toMinutes(1);

                text = String.format(new Locale("id"), "%02d : %02d", hours, minutes);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * get the remaining time for notification in the next day
     *
     * @param dateInMilis
     * @return string of the remaining time
     */
    public static String getRemainingTime(long dateInMilis) {
        // Adds a seconds field to the same calculation. For example, 3,725,000 ms is 3725 s, which
        // gives hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5, so the result is "01 : 02
        // : 05". A time that is now or past gives all zeros.
        String text;
        long remainingTime = dateInMilis - System.currentTimeMillis();
        text = String.format(new Locale("id"), "%02d : %02d : %02d", 0, 0, 0);
        if (remainingTime > 0) {
            try {
                long hours = TimeUnit.MILLISECONDS.toHours(remainingTime);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime)
                        % TimeUnit.HOURS.toMinutes(1);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime)
                        % TimeUnit.MINUTES.toSeconds(1);

                text = String.format(new Locale("id"), "%02d : %02d : %02d", hours,
                        minutes, seconds);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * get the seconds part of the remaining time
     *
     * @param dateInMilis
     * @return seconds part of the remaining time
     */
    public static long getRemainingSecond(long dateInMilis) {
        // Unlike the string forms, this does not clamp past times. Because Java's % keeps the
        // dividend's sign, -5,000 ms yields -5, while 65,000 ms yields 5.
        long remainingTime = dateInMilis - System.currentTimeMillis();
        return TimeUnit.MILLISECONDS.toSeconds(remainingTime)
                % TimeUnit.MINUTES.toSeconds(1);
    }

    /**
     * Determine next prayer time to be bind in adzan notification
     *
     * @param listPrayerTime if the parameter is null, then will do calculation basic on provided date
     * @param receiveAfter   define if a prayer time equal to the current time can be returned or not
     * @param context        needed
     * @return
     * @throws NoPrayerTimeException
     */
    public static PrayerTime determineNextPrayTime(ArrayList<PrayerTime> listPrayerTime, Date date, boolean receiveAfter,
                                                   Context context) throws NoPrayerTimeException {
        // "Now" is fixed once, so every day that is tried compares against the same instant.
        long currentMillis = System.currentTimeMillis();
        /**
         * we will try up to 3 consecutive days
         */
        int tryDate = 3;
        // Three passes: the given day and the next two.
        while (tryDate-- > 0) {

            // A list passed in by the caller is used only in the first pass; later passes always
            // compute from date.
            if (listPrayerTime == null) {
                // when listPrayerTime is null
                // always recalculate prayer time
                listPrayerTime = PrayerTimeUtility
                        .calculatePrayingTimes(context, date);
            }

            // Zero tolerance: the comparison is against the exact current millis.
            final long nextPrayTimeTolerance = 0;
            for (PrayerTime prayerTime : listPrayerTime) {
                switch (prayerTime.getPrayerType()) {
                    // skip syuruq & imsak
                    case SYURUQ:
                    case IMSAK:
                        continue;
                    default:
                        break;
                }

                // The first entry in list order that qualifies is returned. A result of 1 returns
                // the entry at once. A result of 0 returns it only when receiveAfter is true;
                // otherwise the loop moves on, as it does for every other result.
                switch (prayerTime.compareTo(currentMillis + nextPrayTimeTolerance)) {
                    case 1:
                        return prayerTime;
                    case 0:
                        if (receiveAfter) {
                            return prayerTime;
                        }
                }
            }

            // increase date
            date = new Date(date.getTime() + 24 * 60 * 60 * 1000);
            // listPrayerTime is for previous date, so we need to
            // recalculate prayer time for the next date.
            listPrayerTime = null;
        }
        // no upcoming prayer time found within the tried days
        throw new NoPrayerTimeException(date);
    }

    /**
     * Generate URL NearestCity string
     */
    public static String composeNearestCityUrl(String baseUrl, double latitude, double longitude, String profileID) {
        // The English locale keeps '.' as the decimal separator, and %.3f rounds. For example,
        // -6.211544 and 106.845172 become "search/city?latitude=-6.212&longitude=106.845".
        String url = baseUrl + URL_EXTEND_NEAREST_CITY;
        url = String.format(new Locale("en"), url, latitude, longitude);
        if (profileID != null && profileID.length() > 0) {
            url = url + URL_EXTEND_NEAREST_CITY_WITH_PROFILE_ID + profileID;
        }
        return url;
    }

    public static String composeNearestCityUrlHome(String baseUrl, double latitude, double longitude, String profileID,
                                                   String language) {
        // Coordinates pass through %s as full Double strings. For example, "en" with -6.211544 and
        // 106.845172 gives "search/city?language=en&latitude=-6.211544&longitude=106.845172",
        // followed by "&id=" and the profile id when one is given.
        String url = baseUrl + URL_EXTEND_NEAREST_CITY_HOME;
        url = String.format(new Locale("en"), url, language, latitude, longitude);

        if (profileID != null && profileID.length() > 0) {
            url = url + URL_EXTEND_NEAREST_CITY_WITH_PROFILE_ID + profileID;
        }
        return url;
    }

    /**
     * True only when an active network exists and it is both available and connected; no active
     * network gives false.
     */
    public static boolean checkInternetConnection(Activity activity) {
        ConnectivityManager manager = ((ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * True only for the MEDIA_MOUNTED state; a read-only mount reports a different state and gives
     * false.
     */
    public static boolean isExternalStorageAvailable() {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * Uses a 24-hour clock with milliseconds in the device's default time zone, e.g.
     * "18:05:09:042"; the date part is dropped.
     */
    public static String milisToFormattedTime(long milis) {
        Date date = new Date(milis);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
        return formatter.format(date);
    }

}
