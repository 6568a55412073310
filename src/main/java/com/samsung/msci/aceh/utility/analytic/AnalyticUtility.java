/*
 * Sends app events to both Flurry and Firebase Analytics and keeps the identifiers attached to
 * them in shared preferences through PreferenceUtility. initAnalytics configures the Flurry agent,
 * startAnalytics and stopAnalytics open and close a Flurry session, and each logAnalytics overload
 * adds the same six device and user fields before logging the event to both services. saveUserId,
 * saveDeviceId and saveEnvironment write the preference values that the logging methods read back
 * on every call, so a value saved before an event appears in that event. The rest of the class is
 * shared key and value strings plus small time and duration formatting helpers.
 */
package com.samsung.msci.aceh.utility.analytic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaredrummler.android.device.DeviceName;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.common.PreferenceUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members and is used without creating an instance.
 */
public class AnalyticUtility {
    /**
     * Passed to the Flurry builder in initAnalytics as the key that decides which Flurry project
     * receives the events.
     */
    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    public static final int ANALYTICS_FLURRY = 1;
    public static final int ANALYTICS_COUNTLY = 2;
    public static final int ANALYTICS_BOTH = 3;

    //common
    public static final String DEVICE_NAME = "DEVICE_NAME";
    /**
     * Serves both as the preference key that saveDeviceId writes and logAnalytics reads, and as
     * the name of the logged parameter and Firebase user property, so renaming it changes both the
     * stored entry and the reported field.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String DEVICE_MODEL = "DEVICE_MODEL";
    public static final String IMEI = "IMEI";
    public static final String APP_VERSION = "APP_VERSION";
    /**
     * Like DEVICE_ID, this is both the preference key used by saveUserId and getUserId and the
     * parameter and user property name sent with every event.
     */
    public static final String USER_ID = "USER_ID";
    public static final String SESSION_TIME = "SESSION_TIME";
    public static final String PAGE = "PAGE";
    public static final String ORIGIN = "ORIGIN";
    public static final String TITLE = "TITLE";
    /**
     * Preference key for the environment suffix; its string value differs from the constant's
     * name, so stored data is found under environmentId.
     */
    public static final String ENVIRONMENT = "environmentId";
    //profile
    public static final String PROFILE_LOGIN = "PROFILE_LOGIN";
    public static final String PROFILE_LOGOUT = "PROFILE_LOGOUT";
    public static final String PROFILE_UPDATE = "PROFILE_UPDATE";
    public static final String PROFILE_CLICK = "PROFILE_CLICK";
    public static final String LOGIN_USER = "LOGIN_USER";
    //open application
    public static final String OPEN_APP = "OPEN_APP";
    //background
    public static final String START = "START";
    public static final String STOP = "STOP";
    public static final String FORMAT_TIME = "FORMAT_TIME";
    public static final String DURATION = "DURATION";
    //notification
    public static final String NOTIFICATION_OPENED = "NOTIFICATION_OPENED";
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String NOTIFICATION_RECEIVED = "NOTIFICATION_RECEIVED";
    public static final String NOTIFICATION_DISMISSED = "NOTIFICATION_DISMISSED";
    //card
    public static final String CARD_LIST = "CARD_LIST";
    public static final String CARD_CATEGORY = "CARD_CATEGORY";
    public static final String CARD_SEE_DETAIL = "CARD_SEE_DETAIL";
    public static final String CARD_MARK_AS_FAVORITE = "CARD_MARK_AS_FAVORITE";
    public static final String CARD_REMOVE = "CARD_REMOVE";
    public static final String CARD_SHARE = "CARD_SHARE";
    public static final String CARD_DOWNLOAD = "CARD_DOWNLOAD";
    public static final String CARD_OPEN_QURAN = "CARD_OPEN_QURAN";
    //sholat
    public static final String SCREEN_SHOLAT_SETTING = "SCREEN_SHOLAT_SETTING";
    public static final String SCREEN_SHOLAT = "SCREEN_SHOLAT";
    public static final String SHOW_FAVORITE_LIST = "SHOW_FAVORITE_LIST";
    public static final String SHOLAT_TAP_WIDGET = "SHOLAT_TAP_WIDGET";
    public static final String SHOLAT_REMINDER = "SHOLAT_REMINDER";
    public static final String SHOLAT_REMINDER_OK = "SHOLAT_REMINDER_OK";
    public static final String SHOLAT_TAP_QIBLA = "SHOLAT_TAP_QIBLA";
    public static final String SHOLAT_GLOBAL_SETTING = "SHOLAT_GLOBAL_SETTING";
    public static final String SHOLAT_SHARE = "SHOLAT_SHARE";
    public static final String LANG = "LANG";
    public static final String SHOLAT_EXPAND_LIST = "SHOLAT_EXPAND_LIST";
    public static final String SHALAH_TIME = "SHALAH_TIME";
    public static final String REMINDER_TIME = "REMINDER_TIME";
    public static final String JURISTIC_METHOD = "JURISTIC_METHOD";
    public static final String CALCULATION_METHOD = "CALCULATION_METHOD";
    public static final String ALARM_TYPE = "ALARM_TYPE";
    //qoran
    public static final String SCREEN_QURAN = "SCREEN_QURAN";
    public static final String QURAN_OPEN_SURAH_DETAIL = "QURAN_OPEN_SURAH_DETAIL";
    public static final String QURAN_TAP_LAST_READ = "QURAN_TAP_LAST_READ";
    public static final String QURAN_LIST = "QURAN_LIST";
    public static final String SUCCEED = "SUCCEED";
    public static final String FAILED = "FAILED";
    public static final String FAILURE_CAUSE = "FAILURE_CAUSE";
    public static final String QURAN_BOOKMARK = "QURAN_BOOKMARK";
    public static final String QURAN_READ_WITH_START_AND_STOP = "QURAN_READ_WITH_START_AND_STOP";
    public static final String QURAN_READ = "QURAN_READ";
    public static final String SURAH = "SURAH";
    public static final String SURAH_ID = "SURAH_ID";
    public static final String AYAH = "AYAH";
    public static final String TRANSLATION = "TRANSLATION";
    public static final String TRANSLITERATION = "TRANSLITERATION";
    public static final String FONT_SIZE = "FONT_SIZE";
    public static final String QURAN_PLAY_AUDIO_WITH_START_AND_STOP = "QURAN_PLAY_AUDIO_WITH_START_AND_STOP";
    public static final String QURAN_CHANGE_LANGUAGE = "QURAN_CHANGE_LANGUAGE";
    public static final String CATEGORY = "CATEGORY";
    public static final String QURAN_GOTO_VERSE = "QURAN_GOTO_VERSE";
    public static final String QURAN_PLAY_AUDIO = "QURAN_PLAY_AUDIO";
    public static final String QURAN_DOWNLOAD_ALL = "QURAN_DOWNLOAD_ALL";
    public static final String QURAN_DOWNLOAD_SURAH = "QURAN_DOWNLOAD_SURAH";
    public static final String QURAN_DOWNLOAD_SOUND = "QURAN_DOWNLOAD_SOUND";
    public static final String QURAN_TAP_PLAY = "QURAN_TAP_PLAY";
    public static final String AUDIO_PATH = "AUDIO_PATH";
    //lajnah
    public static final String SCREEN_LAJNAH = "SCREEN_LAJNAH";
    public static final String SUBCATEGORY = "SUBCATEGORY";
    public static final String SPECIAL = "SPECIAL";
    //tajweed
    public static final String SCREEN_TRANSLITERATION_GUIDE = "SCREEN_TRANSLITERATION_GUIDE";
    public static final String SCREEN_TAJWEED_GUIDE = "SCREEN_TAJWEED_GUIDE";
    //home
    public static final String SCREEN_HOME = "SCREEN_HOME";
    public static final String HOME_TAP_LOCATION = "HOME_TAP_LOCATION";
    public static final String MANUAL_ADJUSTMENT = "MANUAL_ADJUSTMENT";
    public static final String CURRENT_LOCATION = "CURRENT_LOCATION";
    public static final String GET_METHOD = "GET_METHOD";
    public static final String GPS = "GPS";
    public static final String DAYLIGHT_SAVING_TIME = "DAYLIGHT_SAVING_TIME";
    //intro
    public static final String SCREEN_INTRO = "SCREEN_INTRO";
    public static final String LIST_CATEGORY = "LIST_CATEGORY";

    //hajj
    public static final String HAJJ_SCREEN_OPEN = "HAJJ_SCREEN_OPEN";
    public static final String HAJJ_MODULE = "HAJJ_MODULE";
    public static final String HAJJ_MODULE_DOA = "Doa";
    public static final String HAJJ_MODULE_TRIP = "Trip";
    public static final String HAJJ_MODULE_PANDUAN = "Panduan";
    public static final String HAJJ_TRIP_DETAIL_VIEW = "HAJJ_TRIP_DETAIL_VIEW";
    public static final String HAJJ_DRAWER_CLICK = "HAJJ_DRAWER_CLICK";
    public static final String HAJJ_SUB_CATEGORY_OPEN = "HAJJ_SUB_CATEGORY_OPEN";
    public static final String HAJJ_PLAY_AUDIO = "HAJJ_PLAY_AUDIO";
    public static final String HAJJ_CARD_DETAIL = "HAJJ_CARD_DETAIL";
    public static final String HAJJ_DOWNLOAD = "HAJJ_DOWNLOAD";
    public static final String HAJJ_DOWNLOAD_COMPLETE = "HAJJ_DOWNLOAD_COMPLETE";
    public static final String HAJJ_DOWNLOAD_AUDIO_INCOMPLETE = "HAJJ_DOWNLOAD_AUDIO_INCOMPLETE";
    public static final String HAJJ_DOWNLOAD_AUDIO_COMPLETE = "HAJJ_DOWNLOAD_AUDIO_COMPLETE";
    public static final String HAJJ_DOWNLOAD_INCOMPLETE = "HAJJ_DOWNLOAD_INCOMPLETE";
    public static final String DOWNLOAD_RESULT = "DOWNLOAD_RESULT";

    //user detail info
    public static final String USER_PROFILE_ID = "profile_id";
    public static final String USER_EMAIL = "email";
    public static final String USER_FIRSTNAME = "first_name";
    public static final String USER_LASTNAME = "last_name";
    public static final String USER_ID_IDENTITY = "social_number";
    public static final String USER_MARITAL_STATUS = "marital_status";
    public static final String USER_ADDRESS = "address";
    public static final String USER_PROVINCE_NAME = "province";
    public static final String USER_BIRTHDAY = "birthday";
    public static final String USER_PHONE_NUMBER = "telp";
    public static final String USER_GENDER = "gender";
    public static final String USER_PHOTO = "photo";
    public static final String USER_SOCMED_TYPE = "socmed";

    /**
     * Call this before startAnalytics or any logAnalytics call so the Flurry agent is built with
     * the key. Flurry's own logging is turned on, location reporting is turned off, and the
     * session-started listener does nothing.
     */
    public final static void initAnalytics(Context context) {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withReportLocation(false)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {

                    }
                })
                .build(context, FLURRY_API_KEY);

    }

    /**
     * Opens a Flurry session for the given context; pair each call with stopAnalytics on the same
     * context so the session is closed.
     */
    public final static void startAnalytics(Context context, boolean splashScreen) {
        FlurryAgent.onStartSession(context);
    }

    /**
     * When timeEvent is true, Flurry treats eventName as a timed event that stays open until
     * logEnd is called with the same name. The caller's map is changed in place: the six common
     * fields are added and overwrite any caller entries with the same keys, and a read-only map
     * would make put throw UnsupportedOperationException.
     */
    public final static void logAnalytics(String eventName, Map<String, String> parameters, boolean timeEvent, Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // A null map is replaced so the common fields below still have a map to go into.
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        // Read with a null default so an unset environment can be told apart from a saved one. A
        // null or empty value leaves the version name as it is, while a version name such as 1.2
        // with environment dev becomes 1.2_dev.
        String environment = PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.ENVIRONMENT, null);
        String appVersion = CommonUtility.getVersionName(context);
        if (environment != null && !environment.equals("")) {
            appVersion += "_" + environment;
        }

        Bundle bundle = new Bundle();
        // Firebase receives these six fields through the Bundle, while Flurry gets the same fields
        // through the map below. DEVICE_ID falls back to an empty string if saveDeviceId was never
        // called.
        bundle.putString(AnalyticUtility.DEVICE_NAME, Build.MANUFACTURER + " " + DeviceName.getDeviceName());
        bundle.putString(AnalyticUtility.DEVICE_ID, PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.DEVICE_ID, ""));
        bundle.putString(AnalyticUtility.APP_VERSION, appVersion);
        // Formatted in the device's default time zone on a 12-hour clock, since hh is used and the
        // pattern has no AM/PM field.
        bundle.putString(AnalyticUtility.SESSION_TIME, DateFormat.format("MM-dd-yyyy hh:mm:ss", new Date()).toString());
        bundle.putString(AnalyticUtility.DEVICE_MODEL, Build.MODEL);
        // getUserId yields 0 when no id was ever saved and an empty string after removeUserId.
        bundle.putString(AnalyticUtility.USER_ID, AnalyticUtility.getUserId(context));

        // Each value is computed again rather than copied from the Bundle, so the two timestamps
        // can differ by a second if the clock ticks over between the two format calls.
        parameters.put(AnalyticUtility.DEVICE_NAME, Build.MANUFACTURER + " " + DeviceName.getDeviceName());
        parameters.put(AnalyticUtility.DEVICE_ID, PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.DEVICE_ID, ""));
        parameters.put(AnalyticUtility.APP_VERSION, appVersion);
        parameters.put(AnalyticUtility.SESSION_TIME, DateFormat.format("MM-dd-yyyy hh:mm:ss", new Date()).toString());
        parameters.put(AnalyticUtility.DEVICE_MODEL, Build.MODEL);
        parameters.put(AnalyticUtility.USER_ID, AnalyticUtility.getUserId(context));

        // User properties are set on every event, so Firebase's user and device ids always follow
        // whatever is saved at the time of the call.
        firebaseAnalytics.setUserProperty(AnalyticUtility.USER_ID, AnalyticUtility.getUserId(context));
        firebaseAnalytics.setUserProperty(AnalyticUtility.DEVICE_ID, PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.DEVICE_ID, ""));

        // Flurry is called first and Firebase second, both with the same event name.
        FlurryAgent.logEvent(eventName, parameters, timeEvent);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Closes a timed Flurry event opened by a logAnalytics call with timeEvent true. The name must
     * match exactly, and Firebase is not involved.
     */
    public final static void logEnd(String eventName) {
        FlurryAgent.endTimedEvent(eventName);
    }

    /**
     * Same steps as the timed overload, but the event goes to Flurry untimed, so logEnd has
     * nothing to close for it. The caller's map is changed in place in the same way.
     */
    public final static void logAnalytics(String eventName, Map<String, String> parameters, Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        if (parameters == null) {
            parameters = new HashMap<>();
        }

        String environment = PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.ENVIRONMENT, null);
        String appVersion = CommonUtility.getVersionName(context);
        if (environment != null && !environment.equals("")) {
            appVersion += "_" + environment;
        }

        Bundle bundle = new Bundle();
        bundle.putString(AnalyticUtility.DEVICE_NAME, Build.MANUFACTURER + " " + DeviceName.getDeviceName());
        bundle.putString(AnalyticUtility.DEVICE_ID, PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.DEVICE_ID, ""));
        bundle.putString(AnalyticUtility.APP_VERSION, appVersion);
        bundle.putString(AnalyticUtility.SESSION_TIME, DateFormat.format("MM-dd-yyyy hh:mm:ss", new Date()).toString());
        bundle.putString(AnalyticUtility.DEVICE_MODEL, Build.MODEL);
        bundle.putString(AnalyticUtility.USER_ID, AnalyticUtility.getUserId(context));

        parameters.put(AnalyticUtility.DEVICE_NAME, Build.MANUFACTURER + " " + DeviceName.getDeviceName());
        parameters.put(AnalyticUtility.DEVICE_ID, PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.DEVICE_ID, ""));
        parameters.put(AnalyticUtility.APP_VERSION, appVersion);
        parameters.put(AnalyticUtility.SESSION_TIME, DateFormat.format("MM-dd-yyyy hh:mm:ss", new Date()).toString());
        parameters.put(AnalyticUtility.DEVICE_MODEL, Build.MODEL);
        parameters.put(AnalyticUtility.USER_ID, AnalyticUtility.getUserId(context));

        firebaseAnalytics.setUserProperty(AnalyticUtility.USER_ID, AnalyticUtility.getUserId(context));
        firebaseAnalytics.setUserProperty(AnalyticUtility.DEVICE_ID, PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.DEVICE_ID, ""));

        FlurryAgent.logEvent(eventName, parameters);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * For events without caller parameters the map is created here, so Flurry receives only the
     * six common fields. timeEvent works as in the first overload.
     */
    public final static void logAnalytics(String eventName, boolean timeEvent, Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        String environment = PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.ENVIRONMENT, null);
        String appVersion = CommonUtility.getVersionName(context);
        if (environment != null && !environment.equals("")) {
            appVersion += "_" + environment;
        }

        Map<String, String> parameters = new HashMap<>();

        Bundle bundle = new Bundle();
        bundle.putString(AnalyticUtility.DEVICE_NAME, Build.MANUFACTURER + " " + DeviceName.getDeviceName());
        bundle.putString(AnalyticUtility.DEVICE_ID, PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.DEVICE_ID, ""));
        bundle.putString(AnalyticUtility.APP_VERSION, appVersion);
        bundle.putString(AnalyticUtility.SESSION_TIME, DateFormat.format("MM-dd-yyyy hh:mm:ss", new Date()).toString());
        bundle.putString(AnalyticUtility.DEVICE_MODEL, Build.MODEL);
        bundle.putString(AnalyticUtility.USER_ID, AnalyticUtility.getUserId(context));

        parameters.put(AnalyticUtility.DEVICE_NAME, Build.MANUFACTURER + " " + DeviceName.getDeviceName());
        parameters.put(AnalyticUtility.DEVICE_ID, PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.DEVICE_ID, ""));
        parameters.put(AnalyticUtility.APP_VERSION, appVersion);
        parameters.put(AnalyticUtility.SESSION_TIME, DateFormat.format("MM-dd-yyyy hh:mm:ss", new Date()).toString());
        parameters.put(AnalyticUtility.DEVICE_MODEL, Build.MODEL);
        parameters.put(AnalyticUtility.USER_ID, AnalyticUtility.getUserId(context));

        firebaseAnalytics.setUserProperty(AnalyticUtility.USER_ID, AnalyticUtility.getUserId(context));
        firebaseAnalytics.setUserProperty(AnalyticUtility.DEVICE_ID, PreferenceUtility.getInstance().getPreferenceString(context, AnalyticUtility.DEVICE_ID, ""));

        FlurryAgent.logEvent(eventName, parameters, timeEvent);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Closes the Flurry session opened by startAnalytics for this context.
     */
    public final static void stopAnalytics(Context context, boolean activityDestroyed) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * getDeviceId requires the READ_PHONE_STATE permission, and without it the platform throws
     * SecurityException. A null id from TelephonyManager is returned as an empty string.
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId() == null ? "" : tm.getDeviceId();
    }

    /**
     * Formats epoch milliseconds on a 24-hour clock with milliseconds, in the default time zone. A
     * new formatter is built on each call, so callers on different threads never share formatter
     * state.
     */
    public static String formatTime(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(new Date(timeMillis));
    }

    /**
     * Stored under the USER_ID key that getUserId reads, so the id appears in every event logged
     * after this call.
     */
    public static void saveUserId(Context context, String userId) {
        PreferenceUtility.getInstance().savePreference(context, USER_ID, userId);
    }

    /**
     * Stores an empty string rather than deleting the entry, so getUserId afterwards returns an
     * empty string, not its default of 0.
     */
    public static void removeUserId(Context context) {
        saveUserId(context, "");
    }

    /**
     * Returns 0 when no id has ever been saved.
     */
    public static String getUserId(Context context) {
        return PreferenceUtility.getInstance().getPreferenceString(context, USER_ID, "0");
    }

    /**
     * Read back by every logAnalytics call for the DEVICE_ID parameter and user property.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        PreferenceUtility.getInstance().savePreference(context, DEVICE_ID, deviceId);
    }

    /**
     * A non-empty value is appended to the version name in logged events after an underscore.
     * Saving an empty string has the same effect as never saving one.
     */
    public static void saveEnvironment(Context context, String environment) {
        PreferenceUtility.getInstance().savePreference(context, ENVIRONMENT, environment);
    }

    /**
     * Returns null when nothing has been saved, matching the null default that logAnalytics uses
     * for the same key.
     */
    public static String getEnvironment(Context context) {
        return PreferenceUtility.getInstance().getPreferenceString(context, ENVIRONMENT, null);
    }

    /**
     * Bucket labels returned by categorizeDuration.
     */
    public static final String DURATION_LESS_THAN_AN_HOUR = "< 1 hour";
    public static final String DURATION_MORE_THAN_OR_EQUAL_TO_AN_HOUR = ">= 1 hour";
    public static final String DURATION_LESS_THAN_THIRTY_MINUTE = "< 30 minute";
    public static final String DURATION_LESS_THAN_FIVTEEN_MINUTE = "< 15 minute";
    public static final String DURATION_LESS_THAN_FIVE_MINUTE = "< 5 minute";
    public static final String DURATION_LESS_THAN_A_MINUTE = "< 1 minute";
    public static final String DURATION_LESS_THAN_A_SECOND = "< 1 second";

    /**
     * Checks the thresholds from largest to smallest and returns the label of the first one that
     * is met. For example, 45 is below 60 but above 30 and gives < 1 hour, exactly 30 gives < 30
     * minute, 10 gives < 15 minute, exactly 5 gives < 5 minute, and 0 or any negative value falls
     * through to < 1 minute.
     */
    public static String categorizeDuration(long durationSeconds) {
        String duration;

        if (durationSeconds >= 60) {
            duration = DURATION_MORE_THAN_OR_EQUAL_TO_AN_HOUR;
        } else if (durationSeconds > 30) {
            duration = DURATION_LESS_THAN_AN_HOUR;
        } else if (durationSeconds > 15) {
            duration = DURATION_LESS_THAN_THIRTY_MINUTE;
        } else if (durationSeconds > 5) {
            duration = DURATION_LESS_THAN_FIVTEEN_MINUTE;
        } else if (durationSeconds >= 1) {
            duration = DURATION_LESS_THAN_FIVE_MINUTE;
        } else {
            duration = DURATION_LESS_THAN_A_MINUTE;
        }

        return duration;
    }
}
