/*
 * Drives the prayer-time screens. It seeds and reads shared preferences, computes the day's prayer
 * times through PrayerTimeUtility, schedules alarms and reminders, resolves the device location to
 * a city, and renders views to images for sharing. Results reach the UI only as Messages with a
 * numeric what code, posted on the Handler given to the constructor, so the owning view decides
 * how to show them. Location arrives either from the saved manual location or from UtilityLocation
 * calling onLocationChanged, which stops updates, starts ReverseGeoCityTask and posts the prayer
 * times for the date field that initCalendar sets. Alarms and reminders are rescheduled only when
 * the shown date is today, and a CountDownTimer keeps redrawing the time left to the next prayer.
 */
package com.samsung.msci.aceh.module.prayertime.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.model.City;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTimeAlarm;
import com.samsung.msci.aceh.module.prayertime.utility.AlarmUtility;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.features.prayertime.data.utils.NetworkHelper;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.module.prayertime.utility.StorageUtility;
import com.samsung.msci.aceh.module.prayertime.utility.UtilityLocation;
import com.samsung.msci.aceh.module.prayertime.utility.UtilityLocationListener;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeCalendarActivity;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeCalendarFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeCityActivity;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeDatePickerFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeSettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UtilityLocationListener so that UtilityLocation, created in initLocationSensor with
 * this controller as listener, reports fixes back through onLocationChanged.
 */
public class PrayerTimeController implements UtilityLocationListener{
    /**
     * Appended to the IslamicServices base URL by ReverseGeoCityTask; the two %s slots take
     * latitude then longitude, already formatted as English-locale strings.
     */
    private static final String URL_EXTEND_NEAREST_CITY = "search/city?latitude=%s&longitude=%s";
    /**
     * Written as the last location by setPrayerTimeSettingDefault on first use, together with the
     * longitude and latitude below, passed to saveLastLocation in that order.
     */
    private static final String DEFAULT_CITY_NAME = "Jakarta, Indonesia";
    private static final double DEFAULT_CITY_LONG = 106.8;
    private static final double DEFAULT_CITY_LAT = -6.2;
    public static final String URL_TIMEZONE_API = "https://maps.googleapis.com/maps/api/timezone/json?location=%f,%f&timestamp=%d";

    /**
     * Every result this controller produces goes out as a Message on this handler; apart from
     * createImage, nothing here touches views directly.
     */
    private Handler handler;
    private Activity activity;
    private LocationManager locationManager;
    /**
     * Set only by initCalendar(); onLocationChanged reads it, and while it is null isToday returns
     * false, so no alarms are scheduled there.
     */
    private Date date;
    /**
     * Overwritten by both redrawRemainingTime and loopRemainingTime, each time computed from the
     * current clock.
     */
    private PrayerTime nextPrayTime;
    /**
     * At most one countdown runs, because loopRemainingTime cancels the previous timer before
     * starting a new one.
     */
    private CountDownTimer remainingTimer;

    /**
     * The fix used for prayer times: from the manual preference, the sensor, or the saved fallback
     * in onLocationChanged.
     */
    private Location location = null;
    private City currentCity = null;
    private Location basedLocation = null;
    /**
     * Starts empty rather than null. initLocationSensor's manual branch and
     * reDisplayPrayerTimeWithAutoLocation set it from last_city, and both alarm setters save it as
     * alarm_city.
     */
    private String selectedCity = "";
    /**
     * Stays null in manual-location mode and until initLocationSensor runs, which is why
     * stopUpdateLocation checks it.
     */
    private UtilityLocation utilityLocation;
    private PrayerTimeFragment fragment;
    private PrayerTimeCalendarFragment calendarFragment;
    public static final int REQUEST_CODE_VERSE = 999;

    /**
     * Stores neither fragment field, so getFragment() returns null for a controller built this
     * way. Methods that start activities through the fragment need the PrayerTimeFragment
     * constructor.
     */
    public PrayerTimeController(Handler handler, PrayerTimeDatePickerFragment fragment, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    public PrayerTimeController(Handler handler, PrayerTimeFragment fragment, Activity activity) {
        this.handler = handler;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Leaves fragment null; getCalendarFragment() is the only fragment accessor that returns a
     * value for this controller.
     */
    public PrayerTimeController(Handler handler, PrayerTimeCalendarFragment calendarFragment, Activity activity) {
        this.handler = handler;
        this.activity = activity;
        this.calendarFragment = calendarFragment;
    }

    public void setSelectedCity(String selectedCity) {
        this.selectedCity = selectedCity;
    }

    public String getSelectedCity() {
        return selectedCity;
    }

    public Location getBasedLocation() {
        return basedLocation;
    }

    public void setBasedLocation(Location location) {
        this.basedLocation = location;
    }

    public City getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(City currentCity) {
        this.currentCity = currentCity;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Sends 16 after the image step or 17 when external storage is unavailable. The save step logs
     * its own exceptions, so 16 goes out whether or not the file was actually written.
     */
    public void sharePrayerTime(View view) {
        boolean isExternalStorageAvailable = PrayerTimeUtility.isExternalStorageAvailable();
        Message msg = new Message();


        if (isExternalStorageAvailable) {
            Bitmap bitmap = createImage(view);
            String sharePath = StorageUtility.getSharePath("get_temp_file");
            saveToInternalSorage(bitmap,sharePath);

            msg.what = 16;
        } else {
            msg.what = 17;
        }

        getHandler().sendMessage(msg);

    }

    /**
     * The view must already be laid out, since Bitmap.createBitmap throws IllegalArgumentException
     * for a zero width or height, as an unmeasured view has.
     */
    private Bitmap createImage(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling white first gives the view's transparent parts a white background, because the
        // JPEG written later has no alpha channel.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Unlike sharePrayerTime, this writes to its own temp path and hands the picture to other apps
     * through a system chooser. It needs the fragment field to be set.
     */
    public void share(View view) {
        String sharePath = StorageUtility.getSharePath("get_temp_file_full");
        // FileProvider.getUriForFile throws IllegalArgumentException unless this authority matches
        // a provider declared in the manifest whose configured paths cover sharePath.
        String authority = "com.samsung.msci.aceh.fileprovider";

        Bitmap bitmap = createImage(view);
        saveToInternalSorage(bitmap,sharePath);


        File file = new File(sharePath);
        Log.d("SHARE_VIEW", "Authority: " + authority);
        Log.d("SHARE_VIEW", "File path: " + file.getPath());

        Uri uri = FileProvider.getUriForFile(getActivity(), authority, file);
        Log.d("SHARE_VIEW", "Uri path : " + uri.getPath());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        // Lets the receiving app read the content URI through this app's provider without needing
        // storage permission of its own.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser's result comes back to the fragment's onActivityResult under request code
        // 999.
        getFragment().startActivityForResult(Intent.createChooser(intent, getActivity().getResources().getText(R.string.app_name)), REQUEST_CODE_VERSE);
    }

    /**
     * Makes sure the share directory exists, writes the bitmap as a quality-100 JPEG to path, then
     * also inserts a copy into the MediaStore images collection.
     */
    private void saveToInternalSorage(Bitmap bitmapImage, String path) {
        String dirPath = StorageUtility.getSharePath("get_dir");

        File directory = new File(dirPath);

        try {
            // mkdirs also returns false when the directory already exists, so the error log line
            // appears on every save after the first.
            if (directory.mkdirs()) {
                Log.d("PrayerTimeController", "Directories created.");
            } else {
                Log.e("PrayerTimeController", "Directories not created.");
            }

            File mypath = new File(path);

            // try-with-resources closes the stream even if compress or flush throws.
            try (FileOutputStream fos = new FileOutputStream(mypath)) {
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }

            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), mypath.getAbsolutePath(), mypath.getName(), mypath.getName());
            Log.e("", "File is Saved in  " + mypath);
        } catch (Exception e) {
            // Any failure, from opening the file to the MediaStore insert, is printed and
            // swallowed, so callers get no signal.
            e.printStackTrace();
        }
    }

    /**
     * Deletes children depth first, so dir is empty by the time dir.delete() runs. Only that last
     * delete decides the return value; failed nested deletes are logged but not returned. A
     * missing dir skips the loop and returns the false from dir.delete().
     */
    public boolean deleteDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // listFiles gives null when dir is not a directory or cannot be read. The method then
            // returns true without deleting anything.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    if (files[i].delete()) {
                        Log.d("PrayerTimeController", "Deletion succeed.");
                    } else {
                        Log.e("PrayerTimeController", "Deletion failed.");
                    }
                }
            }
        }

        return (dir.delete());
    }

    /**
     * Seeds first-use defaults before sending 0, so whatever the handler reads from preferences in
     * response is already populated.
     */
    public void initData() {
        Logger.ilog("initData()", this);
        PrayerTimeController.setPrayerTimeSettingDefault(getActivity());

        Message msg = new Message();
        msg.what = 0;
        getHandler().sendMessage(msg);
    }

    public void initCalendar() {
        // Stores today's date in the field that onLocationChanged later reads, then sends it with
        // message 4.
        date = Factory.getInstance().createDateNow();

        Message msg = new Message();
        msg.what = 4;
        msg.obj = date;

        getHandler().sendMessage(msg);
    }

    /**
     * The manual branch sets location and selectedCity at once. The sensor branch only starts
     * updates and completes later in onLocationChanged.
     */
    public void initLocationSensor() {
        PrayertimePreferencesUtility preferencesUtility = PrayertimePreferencesUtility.getInstance();
        boolean isManualLocation = preferencesUtility.loadDataOfBoolean(getActivity(), "is_manual_location");

        if (isManualLocation){
            Location location = new Location("manual");

            // Coordinates are stored as strings. Double.parseDouble throws NullPointerException
            // when the key was never written and NumberFormatException for non-numeric text, so
            // this relies on saveLastLocation or the first-use defaults having run.
            location.setLatitude(Double.parseDouble(preferencesUtility.loadData(getActivity(), "last_location_lat")));
            location.setLongitude(Double.parseDouble(preferencesUtility.loadData(getActivity(), "last_location_long")));
            setLocation(location);
            setSelectedCity(preferencesUtility.loadData(getActivity(), "last_city"));
        }else {
            Logger.ilog("initLocationSensor()", this);

            setUtilityLocation(Factory.getInstance().createUtilityLocation(getActivity(), this));
            getUtilityLocation().startUpdate();
        }
    }

    /**
     * Reads the seven per-prayer alarm types and posts them together as one PrayerTimeAlarm with
     * message 8. saveAlarmPreference calls this to refresh the UI after each change.
     */
    public void getAlarmPreference(){
        PrayerTimeAlarm alarm = new PrayerTimeAlarm();

        alarm.setAlarmFajr(PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "alarm_type_fajr"));
        alarm.setAlarmDhur(PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "alarm_type_dhur"));
        alarm.setAlarmAsr(PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "alarm_type_asr"));
        alarm.setAlarmMagrib(PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "alarm_type_magrib"));
        alarm.setAlarmIsya(PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "alarm_type_isya"));
        alarm.setAlarmImsak(PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "alarm_type_imsak"));
        alarm.setAlarmSyuruq(PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "alarm_type_syuruq"));

        Message msg = new Message();
        msg.what = 8;
        msg.obj = alarm;

        getHandler().sendMessage(msg);
    }

    /**
     * Does nothing in manual-location mode, where no UtilityLocation was created.
     */
    public void stopUpdateLocation(){
        Log.d("BG_LOC",getClass().getSimpleName()+"::stopUpdateLocation");
        if (getUtilityLocation() != null) {
            getUtilityLocation().stopUpdate();
        }
    }

    /**
     * The city comes from the last_city preference and the times from PrayerTimeUtility for
     * fromCal. Alarms and reminders are rescheduled only when fromCal falls today, while
     * updateAlarm always posts 15 for the countdown. Message 12 then carries a City holding only
     * the name, and message 2 carries the list.
     */
    public void reDisplayPrayerTimeWithAutoLocation(Date fromCal) {
        PrayertimePreferencesUtility preferencesUtility = PrayertimePreferencesUtility.getInstance();


        String city = preferencesUtility.loadData(getActivity(), "last_city");
        setSelectedCity(city);


        ArrayList<PrayerTime> prayerTimes = PrayerTimeUtility.calculatePrayingTimes(getActivity(), fromCal);

        updateAlarm(fromCal,prayerTimes);

        updateReminder(fromCal, prayerTimes);

        Log.d("devlog", "city2: " + city);
        // An empty or missing saved city skips message 12, but the prayer times are still posted.
        if (city != null && !city.equals("")){
            City cit=new City();

            cit.setCityName(city);

            Log.d("devlog", "blank2");

            Message msg1 = new Message();
            msg1.what = 12;
            msg1.obj = cit;
            getHandler().sendMessage(msg1);
        }


        Message msg = new Message();
        msg.what = 2;
        msg.obj = prayerTimes;
        getHandler().sendMessage(msg);
    }

    /**
     * Skipped entirely once the checkbox handled by clickCheckBox stored true. Otherwise it sends
     * 1 when the device has GPS hardware but the provider is off, 13 when there is no GPS
     * hardware, and nothing when GPS is on.
     */
    public void checkProviderGPS() {
        Logger.ilog("checkProviderGPS()", this);

        if (!PrayertimePreferencesUtility.getInstance().loadDataOfBoolean(getActivity(), "aceh_prayertimie_dont_show")) {
            Context context = getActivity();
            PackageManager packageManager = context.getPackageManager();
            // A null PackageManager is treated the same as having no GPS hardware.
            boolean hasGps = packageManager != null ? packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) : false;

            if (hasGps){
                setLocationManager( (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE) );
                if (!getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    Message msg = new Message();
                    msg.what = 1;
                    getHandler().sendMessage(msg);
                }
            }else {
                Message msg = new Message();
                msg.what = 13;
                getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Same test as checkProviderGPS, but it returns the answer instead of posting it. A device
     * without GPS hardware gives false here, where checkProviderGPS would send 13.
     */
    public boolean getEnabledGPS() {
        boolean isShowDialog = false;

        if (!PrayertimePreferencesUtility.getInstance().loadDataOfBoolean(getActivity(), "aceh_prayertimie_dont_show")) {
            PackageManager packageManager = getActivity().getPackageManager();
            boolean hasGps = packageManager != null ? packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) : false;

            if (hasGps) {
                setLocationManager((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
                if (!getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    isShowDialog = true;
                }
            }
        }

        return isShowDialog;
    }

    /**
     * Index 0 closes the dialog. Index 1 closes it and opens the system location settings with
     * request code 99. Any other value does nothing.
     */
    public void dialogButtonClick(int index) {
        Logger.ilog("dialogButtonClick()", this);

        //cancel
        if (index == 0) {
            getFragment().getPrayerTimeDialog().dismiss();
        }

        //setting
        if (index == 1) {
            getFragment().getPrayerTimeDialog().dismiss();
            Intent intent = Factory.getInstance().createIntent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getFragment().startActivityForResult(intent, 99);
        }
    }

    public void clickSetting() {
        Logger.ilog("clickSetting()", this);

        Intent intent = Factory.getInstance().createIntent(getActivity(), PrayerTimeSettingActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Shifts the given date by iSide days, for example -1 or 1. It posts 3, refreshes prayer times
     * for the new day, then posts 4. Only the parameter is reassigned; the date field is
     * untouched.
     */
    public void clickRightLeftCalendar(Date date, int iSide) {
        Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        // Calendar is lenient by default, so out-of-range days roll over. Day 32 from the 31st
        // plus 1 becomes the 1st of the next month, and day 0 becomes the previous month's last
        // day.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+iSide);
        date = calendar.getTime();

        //Untuk calendar fragment
        Message msg = new Message();
        msg.what = 3;
        msg.obj = date;
        getHandler().sendMessage(msg);

        //untuk prayer time fragment
        reDisplayPrayerTimeWithAutoLocation(date);

        //untuk calendar fragment
        Message msg2 = new Message();
        msg2.what = 4;
        msg2.obj = date;
        getHandler().sendMessage(msg2);
    }

    public void clickLocationCity() {
        Logger.ilog("clickLocationCity()", this);

        Intent intent = Factory.getInstance().createIntent(getActivity(), PrayerTimeCityActivity.class);
        // The chosen city comes back through the fragment's onActivityResult with request code 0.
        getFragment().startActivityForResult(intent, 0);
    }

    @Deprecated
    public ArrayList<PrayerTime> getListCurrentPrayTime(Date date, Location location) {
        ArrayList<PrayerTime> currentPrayerTime;
        currentPrayerTime = PrayerTimeUtility.calculatePrayingTimes(getActivity(), date);
        return currentPrayerTime;
    }

    /**
     * Writes only while first_time_use loads as null. After the first run that key holds "N" and
     * later calls return without writing. All defaults, including the fallback city, go through
     * one editor and a single commit.
     */
    public static void setPrayerTimeSettingDefault(Context ctx) {
        if (PrayertimePreferencesUtility.getInstance().loadData(ctx, "first_time_use") == null) {
            SharedPreferences.Editor editor = PrayertimePreferencesUtility.getInstance().getEditor(ctx);
            editor.putString("first_time_use", "N")
                    .putInt("alarm_type_fajr", 3)
                    .putInt("alarm_type_dhur", 3)
                    .putInt("alarm_type_asr", 3)
                    .putInt("alarm_type_magrib", 3)
                    .putInt("alarm_type_isya", 3)
                    .putInt("alarm_type_syuruq", 1)
                    .putInt("alarm_type_imsak", 1)
                    .putInt("alarm_reminder_fajr", 3)
                    .putInt("alarm_reminder_dhur", 3)
                    .putInt("alarm_reminder_asr", 3)
                    .putInt("alarm_reminder_magrib", 3)
                    .putInt("alarm_reminder_isya", 3)
                    .putBoolean("KEY_HOLD_REMINDER",false)
                    .putInt("alarm_reminder_syuruq", 0)
                    .putInt("alarm_reminder_imsak", 0)
                    .putInt("cal_method", 4)
                    .putInt("daylight_saving", 0)
                    .putInt("adzan_type", 1)
                    .putInt("timeformat", 0)
                    .putInt("juristic_method", 0)
                    .putInt("adjustment_dhuhr", 3)
                    .putInt("adjustment_asr", 2)
                    .putInt("adjustment_magrib", 3)
                    .putInt("adjustment_isha", 4);

            // Adds the fallback coordinates and city to the same editor, so they are committed
            // together with the other defaults.
            saveLastLocation(DEFAULT_CITY_LONG, DEFAULT_CITY_LAT, DEFAULT_CITY_NAME, editor);

            editor.commit();
        }
    }

    /**
     * The picker's answer comes back to the fragment with request code 1 and day, month and year
     * extras, the same keys selectDateCalendar puts in its result.
     */
    public void clickButtonDate(int day, int month, int year) {
        Logger.ilog("clickButtonDate()", this);

        Intent intent = Factory.getInstance().createIntent(getActivity(), PrayerTimeCalendarActivity.class);
        intent.putExtra("day", day);
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        intent.putExtra("isFromProfile", false);
        getFragment().startActivityForResult(intent, 1);
    }

    public void initCalendar(int day, int month, int year) {
        Logger.dlog("initCalendar(), day = " + day + ", month = " + month + ", year = " + year, this);

        Calendar calendar  = Calendar.getInstance();
        // Calendar months are zero based, so month 0 is January and (5, 2, year) gives the 5th of
        // March. The time of day stays the current one.
        calendar.set(year, month, day);

        Message msg = new Message();
        msg.what = 6;
        msg.obj = calendar;

        getHandler().sendMessage(msg);
    }

    /**
     * Only forwards the direction in arg1; the shifting itself happens wherever message 7 is
     * handled.
     */
    public void refreshCalendar(int iSide) {
        Logger.dlog("refreshCalendar()", this);

        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = iSide;

        getHandler().sendMessage(msg);
    }

    /**
     * Returns the picked date in the intent that launched this activity and then closes it,
     * completing the startActivityForResult call made in clickButtonDate.
     */
    public void selectDateCalendar(int day, int month, int year) {
        Intent intent = getActivity().getIntent();
        intent.putExtra("day", day);
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private String[] getResourceArray(int resId) {
        return (getActivity().getResources().getStringArray(resId));
    }

    /**
     * Uses the saved alarm type as the list index to preselect. It posts 9 with the prayer id in
     * arg1, that index in arg2 and the label array in obj. Imsak and syuruq get the short label
     * list, and the index stays 0 if no case matches.
     */
    public void showAlarmDialog(PrayerTime.PrayerType prayerType) {
        Logger.ilog("showAlarmDialog()", this);

        PrayertimePreferencesUtility preferencesUtility = PrayertimePreferencesUtility.getInstance();

        String[] alarmType = getResourceArray(R.array.prayertime_menu_alarm);
        int position = 0;

        switch (prayerType) {
            case FAJR:
                position = preferencesUtility.loadDataOfInt(getActivity(), "alarm_type_fajr");
                break;
            case DHUHR:
                position = preferencesUtility.loadDataOfInt(getActivity(), "alarm_type_dhur");
                break;
            case ASR:
                position = preferencesUtility.loadDataOfInt(getActivity(), "alarm_type_asr");
                break;
            case MAGHRIB:
                position = preferencesUtility.loadDataOfInt(getActivity(), "alarm_type_magrib");
                break;
            case ISHA:
                position = preferencesUtility.loadDataOfInt(getActivity(), "alarm_type_isya");
                break;
            case IMSAK:
                position = preferencesUtility.loadDataOfInt(getActivity(), "alarm_type_imsak");
                alarmType = getResourceArray(R.array.prayertime_menu_alarm_short);
                break;
            case SYURUQ:
                position = preferencesUtility.loadDataOfInt(getActivity(), "alarm_type_syuruq");
                alarmType = getResourceArray(R.array.prayertime_menu_alarm_short);
                break;
        }

        Message msg = new Message();
        msg.what = 9;
        msg.arg1 = prayerType.getId();
        msg.arg2 = position;
        msg.obj = alarmType;

        getHandler().sendMessage(msg);
    }

    public void dismissDialog() {
        Logger.ilog("dismissDialog()", this);

        Message msg = new Message();
        msg.what = 10;

        getHandler().sendMessage(msg);
    }

    /**
     * Stores the chosen index under the prayer's alarm_type key, then reposts all seven types with
     * message 8. A type outside the switch leaves the key empty, so nothing is saved, but message
     * 8 is still sent.
     */
    public void saveAlarmPreference(PrayerTime.PrayerType prayerType, int alarmType, String text) {
        String alarmText = "";

        switch (prayerType) {
            case FAJR:
                alarmText = "alarm_type_fajr";
                break;
            case DHUHR:
                alarmText = "alarm_type_dhur";
                break;
            case ASR:
                alarmText = "alarm_type_asr";
                break;
            case MAGHRIB:
                alarmText = "alarm_type_magrib";
                break;
            case ISHA:
                alarmText = "alarm_type_isya";
                break;
            case IMSAK:
                alarmText = "alarm_type_imsak";
                break;
            case SYURUQ:
                alarmText = "alarm_type_syuruq";
                break;
        }

        if (!"".equals(alarmText)) {
            PrayertimePreferencesUtility.getInstance().saveData(getActivity(), alarmText, alarmType);
        }
        getAlarmPreference();
    }

    /**
     * Same key scheme with the alarm_reminder keys, but nothing is posted afterwards.
     * updateReminder later reads the stored value as a minute shift.
     */
    public void saveReminderPreference(PrayerTime.PrayerType prayerType, int reminderType) {
        String alarmText = "";
        switch (prayerType) {
            case FAJR:
                alarmText = "alarm_reminder_fajr";
                break;
            case DHUHR:
                alarmText = "alarm_reminder_dhur";
                break;
            case ASR:
                alarmText = "alarm_reminder_asr";
                break;
            case MAGHRIB:
                alarmText = "alarm_reminder_magrib";
                break;
            case ISHA:
                alarmText = "alarm_reminder_isya";
                break;
            case IMSAK:
                alarmText = "alarm_reminder_imsak";
                break;
            case SYURUQ:
                alarmText = "alarm_reminder_syuruq";
                break;
            default:
                break;
        }

        if (!"".equals(alarmText)) {
            PrayertimePreferencesUtility.getInstance().saveData(getActivity(), alarmText, reminderType);
        }
    }

    /**
     * Schedules through AlarmUtility and then records selectedCity as alarm_city, so the stored
     * city is the one in effect when an alarm was last set.
     */
    public void setPrayerTimeAlarm(PrayerTime prayTime, String name, int type) {
        AlarmUtility.setPrayertimeAlarm(getActivity(), prayTime, name, type);
        PrayertimePreferencesUtility.getInstance().saveData(getActivity(), "alarm_city", getSelectedCity());
    }

    /**
     * Same pattern as setPrayerTimeAlarm, with minuteShift passed to
     * AlarmUtility.setReminderAlarm.
     */
    public void setReminderAlarm(PrayerTime prayTime, int minuteShift) {
        AlarmUtility.setReminderAlarm(getActivity(), prayTime, minuteShift);
        PrayertimePreferencesUtility.getInstance().saveData(getActivity(), "alarm_city", getSelectedCity());
    }

    /**
     * The window starts at today's midnight, with hour of day, minute and second cleared, and spans one day. Both ends
     * are exclusive, and a null date is never today.
     */
    private static final boolean isToday(Date date){

        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.clear(Calendar.MINUTE);
        now.clear(Calendar.SECOND);
        // Example: called at 14:30, the window runs from about 00:00 today to 00:00 tomorrow. A
        // date at 09:00 today is inside it; 00:30 tomorrow is not.
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE,1);

        if(date!=null&&date.after(now.getTime())&&date.before(tomorrow.getTime())){
            return true;
        }
        return false;
    }

    /**
     * Only a shown date of today triggers rescheduling, so browsing other days leaves existing
     * alarms alone. The countdown redraw at the end runs in every case.
     */
    private void updateAlarm(Date date,ArrayList<PrayerTime> prayerTimes){
        Logger.ilog("updateAlarm()", this);

        if(prayerTimes!=null&& isToday(date)) {
            PrayertimePreferencesUtility preferencesUtility = PrayertimePreferencesUtility.getInstance();
            //Update dari list waktu sholat
            for (PrayerTime prayerTime : prayerTimes) {
                String prayerName = "";
                String preferERENCEK = "";
                // Each prayer type maps to its localized display name and its alarm_type
                // preference key, the same keys that setPrayerTimeSettingDefault seeds.
                switch (prayerTime.getPrayerType()) {
                    case FAJR:
                        prayerName = getActivity().getString(R.string.fajr);
                        preferERENCEK = "alarm_type_fajr";
                        break;
                    case DHUHR:
                        prayerName = getActivity().getString(R.string.dhuhr);
                        preferERENCEK = "alarm_type_dhur";
                        break;
                    case ASR:
                        prayerName = getActivity().getString(R.string.asr);
                        preferERENCEK = "alarm_type_asr";
                        break;
                    case MAGHRIB:
                        prayerName = getActivity().getString(R.string.magrib);
                        preferERENCEK = "alarm_type_magrib";
                        break;
                    case ISHA:
                        prayerName = getActivity().getString(R.string.isha);
                        preferERENCEK = "alarm_type_isya";
                        break;
                    case IMSAK:
                        prayerName = getActivity().getString(R.string.imshak);
                        preferERENCEK = "alarm_type_imsak";
                        break;
                    case SYURUQ:
                        prayerName = getActivity().getString(R.string.syuruq);
                        preferERENCEK = "alarm_type_syuruq";
                        break;
                }

                // The stored type is handed unchanged to AlarmUtility along with the display name.
                int type = preferencesUtility.loadDataOfInt(getActivity(), preferERENCEK);
                setPrayerTimeAlarm(prayerTime, prayerName, type);
            }
        }

        redrawRemainingTime();
    }


    /**
     * Mirrors updateAlarm with the alarm_reminder keys, passing each stored number as minuteShift.
     * It does not redraw the countdown.
     */
    private void updateReminder(Date date,ArrayList<PrayerTime> prayerTimes){
        Logger.ilog("updateReminder()", this);

        if(prayerTimes!=null&& isToday(date)) {
            PrayertimePreferencesUtility preferencesUtility = PrayertimePreferencesUtility.getInstance();
            //Update dari list waktu sholat
            for (PrayerTime prayerTime : prayerTimes) {
                String preferERENCEK = "";
                switch (prayerTime.getPrayerType()) {
                    case FAJR:
                        preferERENCEK = "alarm_reminder_fajr";
                        break;
                    case DHUHR:
                        preferERENCEK = "alarm_reminder_dhur";
                        break;
                    case ASR:
                        preferERENCEK = "alarm_reminder_asr";
                        break;
                    case MAGHRIB:
                        preferERENCEK = "alarm_reminder_magrib";
                        break;
                    case ISHA:
                        preferERENCEK = "alarm_reminder_isya";
                        break;
                    case IMSAK:
                        preferERENCEK = "alarm_reminder_imsak";
                        break;
                    case SYURUQ:
                        preferERENCEK = "alarm_reminder_syuruq";
                        break;
                }

                int type = preferencesUtility.loadDataOfInt(getActivity(), preferERENCEK);
                setReminderAlarm(prayerTime, type);
            }
        }
    }

    /**
     * Recomputes the next prayer from the current clock on every call, so each timer tick shows
     * real time rather than a decremented counter. The result is posted with message 15.
     */
    public void redrawRemainingTime(){
        nextPrayTime = PrayerTimeUtility.determineNextPrayTime(null,new Date(),true,getActivity());
        Message msg1 = new Message();
        msg1.what = 15;
        msg1.obj = nextPrayTime;
        getHandler().sendMessage(msg1);
    }

    /**
     * Starts a per-second countdown to the next prayer, where every tick and the finish call
     * redrawRemainingTime.
     */
    public void loopRemainingTime() {
        nextPrayTime = PrayerTimeUtility.determineNextPrayTime(null,new Date(),true,getActivity());
        // remain is in whole seconds until the next prayer; nextPrayTime has to be non-null here
        // for getTime to work.
        long remain = PrayerTimeUtility.getRemainingSecond(nextPrayTime.getTime());
        Log.d("LOOP", "REMAINING: " + remain);

        if (remainingTimer != null) {
            remainingTimer.cancel();
        }
        // The timer runs three seconds past the remaining time: remain 120 gives 123000 ms, so
        // about 123 ticks followed by onFinish.
        remainingTimer = new CountDownTimer((remain+3)*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                redrawRemainingTime();
            }

            @Override
            public void onFinish() {
                redrawRemainingTime();
            }
        }.start();
    }

    /**
     * getEditor may return null, in which case nothing is stored. Otherwise it writes the three
     * keys and commits synchronously.
     */
    public static void saveLastLocation(double longitude, double latitude, String location, Context context) {
        SharedPreferences.Editor editor = PrayertimePreferencesUtility.getInstance().getEditor(context);
        if (editor != null) {
            saveLastLocation(longitude, latitude, location, editor).commit();
        }
    }

    /**
     * Numbers are stored as strings, so -6.2 becomes "-6.2", later read back with
     * Double.parseDouble. The caller owns committing the returned editor.
     */
    private static SharedPreferences.Editor saveLastLocation(double longitude, double latitude, String location, SharedPreferences.Editor editor) {
        editor.putString("last_location_lat", String.valueOf(latitude)).putString("last_location_long", String.valueOf(longitude))
                .putString("last_city", location);

        return editor;
    }


    /**
     * Inner, non-static task, so it uses the outer controller's handler and activity.
     * doInBackground tries the platform Geocoder and, if no name comes back, fetches nearest-city
     * JSON. onPostExecute, on the UI thread, builds the City, saves it as the last location and
     * posts 12.
     */
    public class ReverseGeoCityTask extends AsyncTask<String, String, String> {
        Activity act;
        /**
         * Replaced in doInBackground by a geocoded address's coordinates, or in onPostExecute by
         * the API's, so the saved location is the resolved city's rather than the raw fix.
         */
        double latitude;
        double longitude;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards; it
         * stays null when the geocoder supplied a name.
         */
        String nearestCityJson;

        public ReverseGeoCityTask(Activity act, double lat, double longitude) {
            this.act = act;
            this.latitude = lat;
            this.longitude = longitude;
        }

        @Override
        protected String doInBackground(String... params) {
            String strReturnedName = "";
            Geocoder geocoder = new Geocoder(act, Locale.getDefault());
            try {
                // At most one address is requested. On IOException or an empty list the result
                // stays "". That leads to the nearest-city lookup below.
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                if (addressList != null) {
                    // Prefers locality and falls back to sub-locality, stopping at the first
                    // address that has a non-empty name and both coordinates.
                    for (Address add : addressList) {
                        if (add.getLocality()!=null) {
                            strReturnedName = add.getLocality();
                        }
                        else {
                            strReturnedName = add.getSubLocality();
                        }
                        Log.d("DEBUG LOCATION","location:"+strReturnedName);
                        boolean isValid = strReturnedName != null && strReturnedName.length() > 0 && add.hasLatitude() && add.hasLongitude() ? true : false;
                        if (isValid) {
                            longitude = add.getLongitude();
                            latitude = add.getLatitude();
                            break;
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // No geocoder name: ask the API for the nearest city
            if (strReturnedName == null || "".equals(strReturnedName)) {
                Context context = getActivity();
                IslamicServices islamicServices = new IslamicServices(context);
                String baseUrl = islamicServices.getUrlBasedApi();
                String url = baseUrl + URL_EXTEND_NEAREST_CITY;
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                // The English locale gives a period decimal separator whatever the device locale.
                // The default instance keeps at most three fraction digits, so -6.175392 becomes
                // "-6.175".
                String latitudeString = DecimalFormat.getInstance(new Locale("en")).format(latitude);
                String longitudeString = DecimalFormat.getInstance(new Locale("en")).format(longitude);
                url = String.format(url, String.valueOf(latitudeString), String.valueOf(longitudeString));

                // The fetch blocks, which doInBackground allows since it runs off the UI thread. A
                // null or empty reply leaves the city unnamed.
                nearestCityJson = NetworkHelper.getInstance().fetchJsonSync(activity, url);
            }
            return strReturnedName;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            City city = new City();


            // No geocoder name: ask the API for the nearest city
            if (result == null || "".equals(result)) {
                String jsonResult = nearestCityJson;
                if (jsonResult != null && !"".equals(jsonResult)) {
                    // Latitude and longitude default to 0.0 when absent. getString throws
                    // JSONException for a missing name, countryName or country, and the catch
                    // keeps whatever was set before the throw. For example, a reply with a name
                    // but no countryName still yields a named City with the reply's coordinates.
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        if(result!=null && !"".equals(result))
                        {
                            city.setCityName(result);
                        }
                        else
                        {
                            latitude = jsonObject.has("latitude")? jsonObject.getDouble("latitude"):0.0;
                            longitude = jsonObject.has("longitude")? jsonObject.getDouble("longitude"):0.0;
                            city.setCityName(jsonObject.getString("name"));
                        }
                        city.setCountryName(jsonObject.getString("countryName"));
                        city.setCountryId(jsonObject.getString("country"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                city.setCityName(result);
            }

            // Whichever coordinates were assigned last are used: the geocoded ones, the API's, or
            // the original fix.
            city.setLatCity(latitude);
            city.setLongCity(longitude);


            Log.d("devlog", "city1: "+city.getCityName());
            // A City without a name is neither saved nor posted, so the previous last location and
            // display stay in place.
            if (city.getCityName()!=null && !city.getCityName().equals("")){
                Log.d("devlog", "blank1");
                // Saving here feeds the saved-coordinate fallback in onLocationChanged and the
                // reads in initLocationSensor's manual branch.
                saveLastLocation(city.getLongCity(), city.getLatCity(), city.getCityName(), act);

                Message msg1 = new Message();
                msg1.what = 12;
                msg1.obj = city;
                getHandler().sendMessage(msg1);
            }


        }
    }

    public UtilityLocation getUtilityLocation() {
        return utilityLocation;
    }

    public void setUtilityLocation(UtilityLocation utilityLocation) {
        this.utilityLocation = utilityLocation;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public PrayerTimeFragment getFragment() {
        return fragment;
    }

    public PrayerTimeCalendarFragment getCalendarFragment() {
        return calendarFragment;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Stores the checkbox value under the key that checkProviderGPS and getEnabledGPS test, then
     * posts 14.
     */
    public void clickCheckBox(Boolean isShow) {
        Logger.ilog("clickCheckBox(), value = " + isShow, this);

        PrayertimePreferencesUtility.getInstance().saveData(getActivity(), "aceh_prayertimie_dont_show", isShow.booleanValue());
        Message msg = new Message();
        msg.what = 14;
        getHandler().sendMessage(msg);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("BG_LOC",getClass().getSimpleName()+"::onLocationChanged");
        if(location!=null){
            new ReverseGeoCityTask(getActivity(),location.getLatitude(),location.getLongitude()).execute();
        }else{
            PrayertimePreferencesUtility prayertimePreferencesUtility = PrayertimePreferencesUtility.getInstance();
            String lastLatitude = prayertimePreferencesUtility.loadData(getActivity(), "last_location_lat");
            String lastLongitude = prayertimePreferencesUtility.loadData(getActivity(), "last_location_long");

            Location temp = new Location("");
            // Same parsing rule as in initLocationSensor: both saved keys must exist and hold
            // numbers, otherwise parseDouble throws.
            temp.setLatitude(Double.parseDouble(lastLatitude));
            temp.setLongitude(Double.parseDouble(lastLongitude));
            location = temp;
        }

        setLocation(location);

        Log.d("BG_LOC",getClass().getSimpleName()+"::will stopUpdateLocation");
        stopUpdateLocation();

        ArrayList<PrayerTime> prayerTimes = getListCurrentPrayTime(getDate(),location);
        updateAlarm(getDate(), prayerTimes);

        Message msg = new Message();
        msg.what = 2;
        msg.obj = prayerTimes;
        getHandler().sendMessage(msg);
    }
}
