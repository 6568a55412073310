/*
 * Wraps the app's private preference file with typed save and read helpers, keyed by the constant
 * names declared below. Every method gets the file from the Context it is passed. With a null
 * Context, saves do nothing and reads return their default. Writes go through getEditor and are
 * committed at once. Reads go straight to the file with a fallback value.
 */
package com.samsung.msci.aceh.utility.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceUtility {

    /**
     * Keys into the common preference file; pass one as the field argument of the save and get
     * methods below.
     */
    public static final String CURRENT_PAGE = "current_page";
    public static final String SP_KEY_UDID = "SP_KEY_UDID";
    public static final String SP_KEY_DEVICE_NAME = "SP_KEY_DEVICE_NAME";
    public static final String SP_KEY_COUNTRY = "SP_KEY_COUNTRY";
    public static final String SP_KEY_SCREEN_HEIGHT = "SP_KEY_SCREEN_HEIGHT";
    public static final String SP_KEY_SCREEN_WIDTH = "SP_KEY_SCREEN_WIDTH";
    public static final String SP_KEY_LANGUAGE = "SP_KEY_LANGUAGE";
    public static final String SP_KEY_LICENSE = "SP_KEY_LICENSE";
    public static final String SP_KEY_OS = "SP_KEY_OS";
    public static final String SP_REMINDER_TYPE = "SP_REMINDER_TYPE";
    public static final String SP_FIRST_STARTER = "SP_FIRST_STARTER";
    public static final String SP_FIRST_HAJJ = "first_hajj";

    public static final String SP_KEY_SUBSCRIBER_SENT = "SP_KEY_SUBSCRIBER_SENT";
    public static final String SP_KEY_IS_SEND_DEVICE_REG = "SP_KEY_IS_SEND_DEVICE_REG";

    public static final String SP_KEY_VERSION_LATEST = "SP_KEY_VERSION_LATEST";
    public static final String SP_KEY_VERSION_STATUS = "SP_KEY_VERSION_STATUS";
    public static final String SP_KEY_VERSION_URL = "SP_KEY_VERSION_URL";
    public static final String SP_KEY_VERSION_UPDATE_NOTIFIED = "SP_KEY_VERSION_UPDATE_NOTIFIED";

    public static final String SP_KEY_CURRENCY = "SP_KEY_CURRENCY";

    public static final String SP_KEY_URL_BASED_API = "SP_KEY_URL_BASED_API";
    public static final String SP_KEY_URL_BASED_CDN = "SP_KEY_URL_BASED_CDN";
    public static final String SP_KEY_URL_BASED_API_DOMAIN = "SP_KEY_URL_BASED_API_DOMAIN";
    // last search location
    public static final String SP_KEY_LAST_LOCATION_NAME = "SP_KEY_LAST_LOCATION_NAME";
    public static final String SP_KEY_LAST_LOCATION_LAT = "SP_KEY_LAST_LOCATION_LAT";
    public static final String SP_KEY_LAST_LOCATION_LONG = "SP_KEY_LAST_LOCATION_LONG";
    /**
     * Name of the single private preference file that every read and write in this class uses.
     */
    public static final String SP_COMMON = "common";
    private static PreferenceUtility instance;

    protected PreferenceUtility() {
    }

    /**
     * Returns the object registered through setInstance. Until one is registered, each call builds
     * a new object that is not kept, which behaves the same because the class holds no
     * per-instance state.
     */
    public static PreferenceUtility getInstance() {
        if (instance == null)
            return new PreferenceUtility();
        return instance;
    }

    /**
     * The constructor is protected, so a subclass that overrides the non-final save and get
     * methods can be registered here and then returned by getInstance.
     */
    public static synchronized void setInstance(PreferenceUtility instance) {
        PreferenceUtility.instance = instance;
    }

    private SharedPreferences sharedPreferences(Context context) {
        return context.getSharedPreferences(SP_COMMON, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when context is null; each save method checks context first, so it never calls
     * on a null editor.
     */
    public final SharedPreferences.Editor getEditor(Context context) {
        if (context == null) {
            return null;
        }
        return sharedPreferences(context).edit();
    }

    public void savePreference(Context context, String field, String value) {
        if (context == null)
            return;
        // commit writes synchronously on the calling thread, and its boolean result is dropped
        // here and in the other save overloads.
        getEditor(context).putString(field, value).commit();
    }

    public void savePreference(Context context, String field, Boolean value) {
        if (context == null)
            return;
        // A null Boolean is unboxed for putBoolean and throws NullPointerException.
        getEditor(context).putBoolean(field, value).commit();
    }

    public void savePreference(Context context, String field, Set<String> value) {
        if (context == null)
            return;
        getEditor(context).putStringSet(field, value).commit();
    }

    public void savePreference(Context context, String field, int value) {
        if (context == null)
            return;
        getEditor(context).putInt(field, value).commit();
    }

    public String getPreferenceString(Context context, String field) {
        if (context == null || field == null)
            return null;
        // Returns null when the key is absent and also when context or field is null; a key stored
        // as another type throws ClassCastException.
        return sharedPreferences(context).getString(field, null);
    }

    public String getPreferenceString(Context context, String field, String defValue) {
        if (context == null || field == null)
            return defValue;
        return sharedPreferences(context).getString(field, defValue);
    }

    public Set<String> getPreferenceStringSet(Context context, String field) {
        if (context == null || field == null)
            return null;
        return sharedPreferences(context).getStringSet(field, null);
    }

    public boolean getPreference(Context context, String field) {
        if (context == null)
            return false;
        // Here false stands both for a missing key and for a stored false.
        return sharedPreferences(context).getBoolean(field, false);
    }

    public boolean getPreference(Context context, String field, boolean def) {
        if (context == null || field == null)
            return def;
        return sharedPreferences(context).getBoolean(field, def);
    }

    public int getPreferenceInt(Context context, String field) {
        if (context == null)
            return 0;
        // Here 0 stands for a missing key, for a null context and for a stored 0 alike.
        return sharedPreferences(context).getInt(field, 0);
    }
}
