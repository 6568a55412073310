/*
 * Stores and reads app settings in a single private SharedPreferences file named by SP_COMMON,
 * with the key names kept as constants here. Each save or get call opens that file through the
 * given Context. A null context makes saves do nothing and reads return null, false, 0 or the
 * caller's default. Callers reach the object through getInstance, which setInstance can replace
 * with a subclass.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceUtility {

	/**
	 * Name of the SharedPreferences file that every read and write in this class uses.
	 */
	public static final String SP_COMMON = "common";
	public static final String SP_FIRST_STARTER = "SP_FIRST_STARTER";
	public static final String SP_REMINDER_TYPE = "SP_REMINDER_TYPE";
	public static final String SP_FIRST_HAJJ = "first_hajj";
	public static final String SP_KEY_LICENSE = "SP_KEY_LICENSE";
	public static final String SP_KEY_LANGUAGE = "SP_KEY_LANGUAGE";
	public static final String SP_KEY_COUNTRY = "SP_KEY_COUNTRY";
	public static final String SP_KEY_CURRENCY = "SP_KEY_CURRENCY";
	public static final String SP_KEY_RELIGION_CODE = "SP_KEY_RELIGION_CODE";
	public static final String SP_KEY_UDID = "SP_KEY_UDID";
	public static final String SP_KEY_DEVICE_NAME = "SP_KEY_DEVICE_NAME";
	public static final String SP_KEY_OS = "SP_KEY_OS";
	public static final String SP_KEY_LAST_LOCATION_NAME = "SP_KEY_LAST_LOCATION_NAME";
	public static final String SP_KEY_LAST_LOCATION_LAT = "SP_KEY_LAST_LOCATION_LAT";
	public static final String SP_KEY_LAST_LOCATION_LONG = "SP_KEY_LAST_LOCATION_LONG";
	public static final String SP_KEY_PP_VERSION = "SP_KEY_PP_VERSION";
	public static final String SP_KEY_VERSION_LATEST = "SP_KEY_VERSION_LATEST";
	public static final String SP_KEY_VERSION_STATUS = "SP_KEY_VERSION_STATUS";
	public static final String SP_KEY_VERSION_URL = "SP_KEY_VERSION_URL";
	public static final String SP_KEY_SCREEN_WIDTH = "SP_KEY_SCREEN_WIDTH";
	public static final String SP_KEY_SCREEN_HEIGHT = "SP_KEY_SCREEN_HEIGHT";
	public static final String SP_KEY_SUBSCRIBER_SENT = "SP_KEY_SUBSCRIBER_SENT";
	public static final String SP_KEY_IS_SEND_DEVICE_REG = "SP_KEY_IS_SEND_DEVICE_REG";
    public static final String SP_KEY_VERSION_UPDATE_NOTIFIED = "SP_KEY_VERSION_UPDATE_NOTIFIED";
	public static final String SP_KEY_URL_BASED_API = "SP_KEY_URL_BASED_API";
	public static final String SP_KEY_URL_BASED_CDN = "SP_KEY_URL_BASED_CDN";
	public static final String SP_KEY_URL_BASED_API_DOMAIN = "SP_KEY_URL_BASED_API_DOMAIN";
	public static final String CURRENT_PAGE = "current_page";
	
	
	private static PreferenceUtility instance;
	
	protected PreferenceUtility(){
		
	}

    /**
     * Returns the stored instance only after setInstance has been called; until then each call
     * builds a new, stateless object, which behaves the same because all state lives in
     * SharedPreferences.
     */
    public static PreferenceUtility getInstance(){
        return (instance==null)?new PreferenceUtility():instance;
    }

    /**
     * Synchronized on the class, but getInstance reads the field without locking.
     */
    public synchronized static void setInstance(PreferenceUtility setInstance) {
        instance = setInstance;
    }

    private SharedPreferences sharedPreferences(Context context){
		return context.getSharedPreferences(SP_COMMON, Context.MODE_PRIVATE);
	}
	
	public final SharedPreferences.Editor getEditor(Context context){
		if(context==null)
			return null;
		return sharedPreferences(context).edit();
	}
	
	public void savePreference(Context context, String key, String value){
		if(context==null)
			return;
		// commit writes synchronously on the calling thread; its boolean result is ignored. Each
		// save uses a fresh editor, so one call writes one key.
		getEditor(context).putString(key, value).commit();
	}

	public void savePreference(Context context, String key, Boolean value){
		if(context==null)
			return;
		getEditor(context).putBoolean(key, value).commit();
	}

	public void savePreference(Context context, String key, Set<String> value){
		if(context==null)
			return;
		getEditor(context).putStringSet(key, value).commit();
	}

	public void savePreference(Context context, String key, int value){
		if(context==null)
			return;
		getEditor(context).putInt(key,value).commit();
	}
	
	/**
	 * A null key returns null without touching the store; the overload below returns the caller's
	 * default in the same cases.
	 */
	public String getPreferenceString(Context context, String key){
		if(context==null)
			return null;
		if(key==null)
			return null;
		return sharedPreferences(context).getString(key, null);
	}

	public String getPreferenceString(Context context, String key ,String defaultValue){
		if(context==null)
			return defaultValue;
		if(key==null)
			return defaultValue;
		return sharedPreferences(context).getString(key, defaultValue);
	}
	
	public Set<String> getPreferenceStringSet(Context context, String key){
		if(context==null)
			return null;
		if(key==null)
			return null;
		return sharedPreferences(context).getStringSet(key, null);
	}
	
	/**
	 * Unlike the overload below, the key is not null-checked here; a missing key reads as false.
	 */
	public boolean getPreference(Context context, String key){
		if(context==null)
			return false;
		return sharedPreferences(context).getBoolean(key, false);
	}

	public boolean getPreference(Context context, String key, boolean defaultValue){
		if(context==null)
			return defaultValue;
		if(key==null)
			return defaultValue;
		return sharedPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * A missing key and a stored 0 both return 0, so callers cannot tell them apart.
	 */
	public int getPreferenceInt(Context context, String key){
		if(context==null)
			return 0;
		return sharedPreferences(context).getInt(key, 0);
	}
	
}
