package com.samsung.msci.aceh.module.hajjumrah.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

/**
 * @desc    PreferenceUtility provide few common functions to manage implicitly {@link SharedPreferences} access 
 * 			and new function can be added in this class when needed
 */
public class PreferenceUtility {
	
	/**
	 * Name of the single preference file that every read and write in this class goes through.
	 */
	public static final String SP_COMMON = "common";
	
	private static PreferenceUtility instance;
	
	/**
	 * Protected so a subclass instance can be installed through setInstance.
	 */
	protected PreferenceUtility(){};
	
	/**
	 * @return {@link instance} of existing {@link PreferanceUtility} object
	 * </br><b>Note : If the <code>instance</code> is null, it will create and return a new {@link PreferanceUtility} obj.</b>
	 */
	public static PreferenceUtility getInstance() {
		if(instance == null) {
			return new PreferenceUtility();
		}
		return instance;
	}
	
	/**
	 * @desc : To set the PreferenceUtility with given istance
	 * @param instance : {@link instance} of {@link PreferenceUtility} class
	 */
	public synchronized static void setInstance(PreferenceUtility instance) {
		PreferenceUtility.instance = instance;
	}
	
	/**
	 * @param context : {@link Context} used for interact with SP.
	 * @return {@link SharedPreferences} object, or null if the context is null.
	 */
	private SharedPreferences sharedPreferences(Context context) {
		if(context == null) return null;
		return context.getSharedPreferences(SP_COMMON, Context.MODE_PRIVATE);
	}
	
	/**
	 * @param context : {@link Context} used for interact with SP.
	 * @return {@link Editor} for edit operation in SP
	 * </br><b>Note : The edit() method is blocking on disk retrieval of the values for all preferences currently in the package, 
	 * so its best to call it on a background thread.</b>
	 */
	public final Editor getEditor(Context context) {
		// A null context makes sp null here, so edit() throws NullPointerException.
		SharedPreferences sp=sharedPreferences(context);
		return sp.edit();
	}
	
	/**
	 * @brief : store the key/value pairs with String value in the specific context.
	 * @param context : {@link Context} used for interact with SP.
	 * @param key : String key of SP
	 * @param value : String value to be saved
	 * @return : nil
	 */
	public void savePreference(Context context,String key, String value) {
		Editor editor=getEditor(context);
		// commit() writes synchronously on the calling thread before returning.
		editor.putString(key, value).commit();
	}
	
	/**
	 * @brief : store the key/value pairs with boolean value in the specific context.
	 * @param context : {@link Context} used for interact with SP.
	 * @param key : String key of SP
	 * @param value : Boolean value to be saved
	 * @return : nil
	 */
	public void savePreference(Context context,String key, Boolean value) {
		Editor editor=getEditor(context);
		// A null Boolean throws NullPointerException when it is unboxed for putBoolean.
		editor.putBoolean(key, value).commit();
	}
	
	/**
	 * @brief : store the key/value pairs with Set<String> value in the specific context.
	 * @param context : {@link Context} used for interact with SP.
	 * @param key : String key of SP
	 * @param value : Set<String> value to be saved
	 * @return : nil
	 */
	public void savePreference(Context context,String key, Set<String> value) {
		Editor editor=getEditor(context);
		// The stored set should not be modified after saving, since SharedPreferences may keep
		// that reference.
		editor.putStringSet(key, value).commit();
	}
	
	/**
	 * @brief : store the key/value pairs with int value in the specific context.
	 * @param cntxt : {@link Context} used for interact with SP.
	 * @param key : String key of SP
	 * @param value : int value to be saved
	 * @return : nil
	 */
	public void savePreference(Context cntxt, String key, int value) {
		Editor edt = getEditor(cntxt);
		edt.putInt(key, value).commit();
	}
	
	/**
	 * @brief : getPreferenceString gets the string value of the key from the common shared preference
	 * @param cntxt : {@link Context} used for interact with SP.
	 * @param key : String key of SP
	 * @return <b>String</b> value of the key provided. If no value return default value.
	 */
	public String getPreferenceString(Context cntxt,String key) {
		SharedPreferences sp = sharedPreferences(cntxt);
		// Returns null both for a missing key and for a null context's missing preferences file.
		String value = sp.getString(key, null);
		return value;
	}
	
	/**
	 * @brief : getPreferenceStringSet gets the String Set value of the key from the common shared preference
	 * @param cntxt : {@link Context} used for interact with SP.
	 * @param key : String key of SP
	 * @return <b>String Set</b> value of the key provided. If no value return default value.
	 */
	public Set<String> getPreferenceStringSet(Context cntxt,String key) {
		SharedPreferences sp = sharedPreferences(cntxt);
		Set<String> value = sp.getStringSet(key, null);
		return value;
	}
	
	/**
	 * @brief : getPreference gets the boolean value of the key from the common shared preference
	 * @param context : {@link Context} used for interact with SP.
	 * @param key	  : String key of SP
	 * @return : <b>true</b> -- if value of key is true
	 * <b>false</b>-- if value is false or not set
	 * @throws NullPointerException if context or key is null
	 */
	public boolean getPreference(Context context,String key)throws NullPointerException {
		// Checked up front so the caller gets a clear message instead of a failure inside
		// sharedPreferences.
		if(context == null || key == null) { throw new NullPointerException("Cannot getPreference. Context or key is null.");}
		SharedPreferences sp = sharedPreferences(context);
		boolean value = sp.getBoolean(key, false);
		return value;
	}
	
	/**
	 * @brief : getPreferenceInt gets the INT value of the key from the common shared preference
	 * @param cntxt : {@link Context} used for interact with SP.
	 * @param key : String key of SP
	 * @return <b>INT</b> value of the key provided. If no value return default value.
	 */
	public int getPreferenceInt(Context cntxt,String key) {
		SharedPreferences sp = sharedPreferences(cntxt);
		// Returns 0 when the key is unset, so a stored 0 and a missing key look the same.
		int value = sp.getInt(key, 0);
		return value;
	}
}
