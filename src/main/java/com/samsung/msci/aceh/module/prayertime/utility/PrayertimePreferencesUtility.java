/*
 * Wraps one private SharedPreferences file for the prayer-time module: the key constants name its
 * entries, and typed save/load pairs write and read them. Each save builds a fresh editor and
 * commits at once. Each load returns a fixed default (null, 0 or false) when the key is absent. No
 * preference data is held in the object itself, so any instance of this class reads the same
 * stored values.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Prayer time preference
 *
 */
public class PrayertimePreferencesUtility {

    /**
     * Set only through setInstance; getInstance never assigns it.
     */
    private static PrayertimePreferencesUtility instance;
    /**
     * SharedPreferences Name
     */
    private static final String SP_COMMON = "aceh_prayertime_module";

    /**
     * Coordinates are stored as strings, and calculatePrayingTimes parses them with
     * Double.parseDouble, so they must be saved with the String overload of saveData.
     */
    public static final String LAST_LOCATION_LAT = "last_location_lat";
    public static final String LAST_LOCATION_LONG = "last_location_long";
    public static final String LAST_CITY = "last_city";

    /**
     * Each key must be written and read with one type, because SharedPreferences getInt throws
     * ClassCastException when the value stored under that key is not an int.
     */
    public static final String CAL_METHOD_PRAYERTIME_KEY = "cal_method";
    public static final String DAYLIGHT_SAVING_PRAYERTIME_KEY = "daylight_saving";
    public static final String JURISTIC_METHOD_PRAYERTIME_KEY = "juristic_method";
    public static final String ADJUSTMENT_PRAYERTIME_FAJR_KEY = "adjustment_fajr";
    public static final String ADJUSTMENT_PRAYERTIME_SYURUQ_KEY = "adjustment_syuruq";
    public static final String ADJUSTMENT_PRAYERTIME_DHUHR_KEY = "adjustment_dhuhr";
    public static final String ADJUSTMENT_PRAYERTIME_ASR_KEY = "adjustment_asr";
    public static final String ADJUSTMENT_PRAYERTIME_MAGRIB_KEY = "adjustment_magrib";
    public static final String ADJUSTMENT_PRAYERTIME_ISHA_KEY = "adjustment_isha";
    /**
     * A value of 0, which is also the default when unset, gives the 24-hour display in
     * PrayerTimeUtility; any other value gives the 12-hour display.
     */
    public static final String TIMEFORMAT_PRAYERTIME_KEY = "timeformat";
    public static final String ADZAN_TYPE_PRAYERTIME_KEY = "adzan_type";
    public static final String JSON_CITYLIST_KEY = "citylist";
    public static final String ALARM_CITY = "alarm_city";

    public static final String FIRST_TIME_USE = "first_time_use";
    public static final String IS_MANUAL_LOCATION = "is_manual_location";
    public static final String DONT_SHOW = "aceh_prayertimie_dont_show";

    public static final String ALARM_REMINDER_IMSAK = "alarm_reminder_imsak";
    public static final String ALARM_REMINDER_FAJR = "alarm_reminder_fajr";
    public static final String ALARM_REMINDER_SYURUQ = "alarm_reminder_syuruq";
    public static final String ALARM_REMINDER_DHUR = "alarm_reminder_dhur";
    public static final String ALARM_REMINDER_ASR = "alarm_reminder_asr";
    public static final String ALARM_REMINDER_MAGRIB = "alarm_reminder_magrib";
    public static final String ALARM_REMINDER_ISYA = "alarm_reminder_isya";

    public static final String ALARM_TYPE_IMSAK = "alarm_type_imsak";
    public static final String ALARM_TYPE_FAJR = "alarm_type_fajr";
    public static final String ALARM_TYPE_SYURUQ = "alarm_type_syuruq";
    public static final String ALARM_TYPE_DHUR = "alarm_type_dhur";
    public static final String ALARM_TYPE_ASR = "alarm_type_asr";
    public static final String ALARM_TYPE_MAGRIB = "alarm_type_magrib";
    public static final String ALARM_TYPE_ISYA = "alarm_type_isya";

    public static final String SP_KEY_URL_BASED_API = "SP_KEY_URL_BASED_API";

    public static final String KEY_SELECTED_CITY = "KEY_SELECTED_CITY";


    /**
     * Protected so that a subclass can be installed through setInstance.
     */
    protected PrayertimePreferencesUtility() {
    }

    /**
     * Returns the installed instance or, when none is set, a new object on every call without
     * storing it. This gives the same results because all data lives in SharedPreferences.
     */
    public static PrayertimePreferencesUtility getInstance() {
        return (null == instance) ? new PrayertimePreferencesUtility() : instance;
    }

    public static synchronized void setInstance(PrayertimePreferencesUtility instance) {
        PrayertimePreferencesUtility.instance = instance;
    }

    /**
     * @param context
     * @return Get content handler
     */
    public SharedPreferences sharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and repeated calls with the same name return
        // the same SharedPreferences object.
        return context.getSharedPreferences(SP_COMMON, Context.MODE_PRIVATE);
    }

    /**
     * @param context
     * @return Editor instance
     */
    public SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences sp = this.sharedPreferences(context);
        return sp.edit();
    }

    /**
     * Save string value
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveData(Context context, String key, String value) {
        // commit() writes synchronously on the calling thread; its success flag is ignored here
        // and in the other save methods.
        getEditor(context).putString(key, value).commit();
    }

    /**
     * Load string value
     *
     * @param context
     * @param key
     * @return default value is null
     */
    public String loadData(Context context, String key) {
        SharedPreferences sp = this.sharedPreferences(context);
        return sp.getString(key, null);
    }

    /**
     * Save integer value
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveData(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    /**
     * Load integer value
     *
     * @param context
     * @param key
     * @return default value is 0
     */
    public int loadDataOfInt(Context context, String key) {
        SharedPreferences sp = this.sharedPreferences(context);
        // An unset key cannot be told apart from a stored 0. For example, prayer adjustments then
        // mean no shift, and the time format means 24-hour.
        return sp.getInt(key, 0);
    }

    /**
     * Save boolean value
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveData(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    /**
     * Load boolean value
     *
     * @param context
     * @param key
     * @return default value is false
     */
    public boolean loadDataOfBoolean(Context context, String key) {
        SharedPreferences sp = this.sharedPreferences(context);
        return sp.getBoolean(key, false);
    }
}
