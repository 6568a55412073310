/*
 * Reads and writes app settings in the private SharedPreferences file named by SP_COMMON, with the
 * string constants serving as keys. Every save builds a fresh editor and commits it at once, so
 * each value is written on its own. Integers are stored as decimal strings and parsed back by
 * loadDataInt, while booleans and longs use typed entries. getInstance returns whatever
 * setInstance last stored, or a new object otherwise.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtility {

	public static final String SETTING_SAVING = "setting_saving";
	public static final String SETTING_RECITER = "setting_reciter";
	public static final String SETTING_LANGUAGE = "setting_language";
	public static final String SETTING_TEXTSIZE = "setting_textsize";
	public static final String AVAILABILITY_CHECK = "aceh_quran_availability_check";
	public static final String CURRENT_PAGE = "current_page";
	public static final String AVAILABILITY_OF_SURAH = "aceh_quran_availability_of_surah_";
	public static final String SETTING_FIRST_TIME = "aceh_quran_firsttime";
	public static final String SETTING_TRANSCRIPTION = "aceh_quran_transcription";
	public static final String SETTING_TRANSLATION = "aceh_quran_translation";
	
	
	//PrayingGuide related constants
	public static final String RESOLUTION_LAST_DATETIME = "aceh_prayingguide_resolution_datetime";
	public static final String RESOLUTION_MATCH = "aceh_prayingguide_resolution_match";
	public static final String RESOLUTION_SELECTED = "aceh_prayingguide_resolution";
	
	private static final String SP_COMMON = "common";

    protected PreferenceUtility() {
    }

    /**
     * This method returns the instance that has been set, or a new shared preference
     * utility if no instance has been set.
     *
     * @return the shared preference utility instance.
     */
    public static PreferenceUtility getInstance() {

        PreferenceUtility current = instance;
        // Reads the field into a local once, so the null check and the return see the same value.
        // The object made when none is set is not stored, so each such call returns a different
        // object.
        return current == null ? new PreferenceUtility() : current;
    }

    /**
     * This method sets the instance returned by getInstance().
     *
     * @param instance the instance.
     */
    synchronized public static void setInstance(PreferenceUtility instance) {
        PreferenceUtility.instance = instance;
    }
    /**
     * Returns the common shared preferences
     *
     * @param context instance
     * @return the shared preferences
     */
    public SharedPreferences sharedPreferences(Context context) {

        return context.getSharedPreferences(SP_COMMON, Context.MODE_PRIVATE);

    }
    /* Method return an editor to access the preferences...
     * @Param context instance
     * @return editor
     */

    public SharedPreferences.Editor getEditor(Context context) {

        return sharedPreferences(context).edit();

    }

    public void saveData(Context context, String key, String n) {

        // commit() writes synchronously, and its boolean result is ignored.
        getEditor(context).putString(key, n).commit();

    }

    public void saveData(Context context, String key, int value) {

        // An int is kept as a string, e.g. 42 becomes "42", which is the form loadDataInt parses.
        saveData(context, key, String.valueOf(value));

    }

    public void saveData(Context context, String key, Boolean value) {

        getEditor(context).putBoolean(key, value).commit();

    }
    public void saveData(Context context, String key, long value) {
		getEditor(context).putLong(key, value).commit();
	}
    
    public int loadDataInt(Context context, String key) {

        // A missing key gives "0" and so 0. A stored string that is not an integer makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(sharedPreferences(context).getString(key, "0"));

    }

    public String loadDataString(Context context, String key) {

        // A null context returns "" instead of reaching sharedPreferences, which would dereference
        // it.
        if (context == null)
            return "";

        return sharedPreferences(context).getString(key, "");

    }
    public Boolean loadDataBoolean(Context context, String key) {
        // Missing keys read as true here, but as false through getDataBoolean, which also returns
        // false for a null context.
        return loadDataBoolean(context, key, true);
    }
    public Boolean getDataBoolean(Context context, String key) {

        if (context == null)
            return false;

        return loadDataBoolean(context, key, false);
    }
    public Boolean loadDataBoolean(Context context, String key, boolean defValue) {

        return sharedPreferences(context).getBoolean(key, defValue);

    }
    public long loadDataOfLong(Context context, String key) {
		return sharedPreferences(context).getLong(key, 0);
	}

    private static PreferenceUtility instance;
}
