package com.samsung.msci.aceh.module.prayertime.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import app.analytics.AnalyticsLogger;

import java.util.HashMap;

/**
 * <!-- PrayerTimeSettingController -->
 * <p/>
 * <b>Brief</b>
 * <br>Handles all the processing for module Prayertime Setting, handler will be used as communication between controller and view
 */
public class PrayerTimeSettingController {
	/**
	 * Messages sent on this handler use what 0 for init, 1 for the setting labels, 2 to 7 for a
	 * setting dialog (the caller id), 8 after any save and 9 to dismiss. Every sender skips
	 * sending when the handler is null.
	 */
	private Handler handler;
	private Activity activity;

	/**
	 * Getter for handler
	 *
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	public Activity getActivity() {
		return this.activity;
	}

	/**
	 * Constructor Class PrayerTimeSettingController
	 *
	 * @param handler  the handler
	 * @param activity the activity
	 */
	public PrayerTimeSettingController(Handler handler, Activity activity) {
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * Method to init Prayertime Setting
	 * <p/>
	 * Notifies the view through the handler that the setting screen can be initialized
	 */
	public void initPrayerTimeSetting() {

		Logger.ilog("initPrayerTimeSetting()", this);

		Message msg = new Message();
		msg.what = 0;

		if (getHandler() != null)
			getHandler().sendMessage(msg);

	}

	/**
	 * Method to get all setting values for prayertime module
	 */
	public void getSettingValues() {

		// Each label is looked up from its stored value. A value with no matching menu entry
		// yields an empty label, not an error.
		String strCalcMethod = loadCalculationMethodLabel(loadCalculationMethodValue());
		String strJuristic = loadJuristicMethodLabel(loadJuristicMethodValue());
		String strAdjustment = loadPrayertimeAdjustmentLabel(loadPrayertimeAdjustmentValue());
		String strTimeFormat = loadTimeFormatLabel(loadTimeFormatValue());
		String strAzan = loadAzanLabel(loadAzanValue());
		String strDST = loadDaylightSavingTimeLabel(loadDaylightSavingTimeValue());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CALCULATION_METHOD", strCalcMethod);
		params.put("JURISTIC_METHOD", strJuristic);
		params.put("MANUAL_ADJUSTMENT", strAdjustment);
		params.put("FORMAT_TIME", strTimeFormat);
		params.put("ADZAN_SOUND", strAzan);
		params.put("DAYLIGHT_SAVING_TIME", strDST);

		// getActivity() must be non-null here, as in every method that reads resources or
		// preferences.
		AnalyticsLogger.logEventWithParameters("SHOLAT_GLOBAL_SETTING", getActivity().getApplicationContext(), params);

		// The view reads this array by position. Daylight saving comes before azan here, which
		// differs from the order of the analytics keys above.
		String[] lsStringData = {strCalcMethod, strJuristic, strAdjustment, strTimeFormat, strDST, strAzan};

		Message msg = new Message();
		msg.what = 1;
		msg.obj = lsStringData;

		if (getHandler() != null)
			getHandler().sendMessage(msg);
	}

	////////////////////////////////////////////////////////////////////////////////
	///////////////////////// UTILITY: SetUp data of Menu List /////////////////////
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Method to retrieve setting menu for calculation method
	 *
	 * @return String array list
	 */
	public String[] getSettingCalculationMethod() {
		return getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_calculation_method);
	}

	/**
	 * Method to retrieve setting menu for juristic method
	 *
	 * @return String array list
	 */
	public String[] getSettingJuristicMethod() {
		return getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_juristic_method);
	}

	/**
	 * Method to retrieve setting menu for prayertime adjustment
	 *
	 * @return String array list
	 */
	public String[] getSettingPrayerTimeAdjustment() {
		return getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_prayertime_adjustment);
	}

	/**
	 * Method to retrieve setting menu for time format
	 *
	 * @return String array list
	 */
	public String[] getSettingTimeFormat() {
		return getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_time_format);
	}

	/**
	 * Method to retrieve setting menu for azan
	 *
	 * @return String array list
	 */
	public String[] getSettingAzan() {
		return getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_azan);
	}

	/**
	 * Method to retrieve setting menu for daylight saving time
	 *
	 * @return String array list
	 */
	public String[] getSettingDaylightSavingTime() {
		return getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_daylight_saving_time);
	}

	/**
	 * Method to load the label text for a specified menu value
	 *
	 * @param menuValue this value will be used to get the label text
	 * @param dataArray string values for a menu
	 * @return String
	 */
	public String loadLabelByValue(int menuValue, String[] dataArray) {

		// This is returned unchanged when no entry matches, including for an empty array.
		String strResult = "";

		String val;
		for (String data : dataArray) {
			val = data;

			// each entry has the form "value;label"
			String[] parts = val.split(";");
			if (parts == null || parts.length <= 1) {
				continue;
			}

			// This compares against the decimal text of the value, so an entry "03;A" never
			// matches 3. Only the first matching entry is used.
			if (String.valueOf(menuValue).equals(parts[0])) {
				strResult = parts[1];
				break;
			}
		}

		return strResult;
	}

	/////////////////////////////////////////////////////////////////////////////
	///////////////////////// UTILITY: Calculation method ///////////////////////
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Method to load the saved setting value for calculation method
	 *
	 * @return int
	 */
	public int loadCalculationMethodValue() {
		return loadCalculationMethodValue(getActivity());
	}

	/**
	 * Method to load the saved setting value for calculation method
	 *
	 * @param context the context used to read the preferences
	 * @return int
	 */
	public static int loadCalculationMethodValue(Context context) {
		// A stored 2, 5 or 7 is read back as 4, so callers never see those three values.
		return validatedCalculationMethodValue(PrayertimePreferencesUtility.getInstance()
				.loadDataOfInt(context, "cal_method"));
	}

	/**
	 * Method to load the label text for a setting value for calculation method
	 *
	 * @param menuValue the value that will be searched the label text
	 * @return String
	 */
	public String loadCalculationMethodLabel(int menuValue) {
		return loadLabelByValue(menuValue, getSettingCalculationMethod());
	}

	/**
	 * Method to save the calculation method
	 *
	 * @param savedValue value to be saved
	 */
	public void saveCalculationMethod(int savedValue) {
		// The value is validated before storing as well, so a save of 5 stores 4.
		PrayertimePreferencesUtility.getInstance().saveData(getActivity(),
				"cal_method",
				validatedCalculationMethodValue(savedValue));

		Message msg = new Message();
		// All save methods send the same code 8 and carry no data. The view cannot tell which
		// setting changed.
		msg.what = 8;

		if (getHandler() != null)
			getHandler().sendMessage(msg);
	}

	/////////////////////////////////////////////////////////////////////////
	///////////////////////// UTILITY: Juristic method //////////////////////
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Method to load the saved setting value for juristic method
	 *
	 * @return int
	 */
	public int loadJuristicMethodValue() {
		// Unlike the calculation method, the juristic value is returned as stored, with no
		// remapping.
		return PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "juristic_method");
	}

	/**
	 * Method to load the label text for a setting value for juristic method
	 *
	 * @param menuValue the value that will be searched the label text
	 * @return String
	 */
	public String loadJuristicMethodLabel(int menuValue) {
		return loadLabelByValue(menuValue, getSettingJuristicMethod());
	}

	/**
	 * Method to save juristic method selection
	 *
	 * @param savedValue value to be saved
	 */
	public void saveJuristicMethod(int savedValue) {
		PrayertimePreferencesUtility.getInstance().saveData(getActivity(),
				"juristic_method", savedValue);

		Message msg = new Message();
		msg.what = 8;

		if (getHandler() != null)
			getHandler().sendMessage(msg);
	}

	/////////////////////////////////////////////////////////////////////////////
	///////////////////////// UTILITY: Prayertime adjustment ////////////////////
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Method to load the saved setting values for prayertime adjustment (array list order by
	 * fajr, dhuhr, asr, magrib and isha)
	 *
	 * @return int array list
	 */
	public int[] loadPrayertimeAdjustmentValue() {

		// The slots are fixed: 0 fajr, 1 dhuhr, 2 asr, 3 magrib, 4 isha. savePrayertimeAdjustment
		// writes the same keys in the same order.
		int[] lsValues = new int[5];
		PrayertimePreferencesUtility prayertimePreferencesUtility = PrayertimePreferencesUtility.getInstance();

		lsValues[0] = prayertimePreferencesUtility.loadDataOfInt(getActivity(), "adjustment_fajr");
		lsValues[1] = prayertimePreferencesUtility.loadDataOfInt(getActivity(), "adjustment_dhuhr");
		lsValues[2] = prayertimePreferencesUtility.loadDataOfInt(getActivity(), "adjustment_asr");
		lsValues[3] = prayertimePreferencesUtility.loadDataOfInt(getActivity(), "adjustment_magrib");
		lsValues[4] = prayertimePreferencesUtility.loadDataOfInt(getActivity(), "adjustment_isha");

		return lsValues;
	}

	/**
	 * Method to load the label text for a prayertime adjustment that can be displayed as subtitle for a list menu
	 * you can supposed this like <tt>loadLabelByValue()</tt> for another menu.
	 *
	 * @param lsData setting values to be parsed to display as subtitle
	 * @return String
	 */
	public String loadPrayertimeAdjustmentLabel(int[] lsData) {

		// The values are joined with ", ", for example {0, -2, 0, 1, 0} gives "0, -2, 0, 1, 0". An
		// empty array gives "".
		StringBuilder sb = new StringBuilder("");
		for (int val : lsData) {
			if (sb.length() > 0)
				sb.append(", ");

			sb.append(String.valueOf(val));
		}

		return sb.toString();
	}

	/**
	 * Method to save prayertime adjustment
	 *
	 * @param lsData values to be saved (array list order by fajr, dhuhr, asr, magrib and isha)
	 */
	public void savePrayertimeAdjustment(int[] lsData) {

		PrayertimePreferencesUtility prayertimePreferencesUtility = PrayertimePreferencesUtility.getInstance();

		// lsData needs at least five elements, otherwise an ArrayIndexOutOfBoundsException is
		// thrown after some keys may already be written. Extra elements are ignored.
		prayertimePreferencesUtility.saveData(getActivity(), "adjustment_fajr", lsData[0]);
		prayertimePreferencesUtility.saveData(getActivity(), "adjustment_dhuhr", lsData[1]);
		prayertimePreferencesUtility.saveData(getActivity(), "adjustment_asr", lsData[2]);
		prayertimePreferencesUtility.saveData(getActivity(), "adjustment_magrib", lsData[3]);
		prayertimePreferencesUtility.saveData(getActivity(), "adjustment_isha", lsData[4]);

		Message msg = new Message();
		msg.what = 8;

		if (getHandler() != null)
			getHandler().sendMessage(msg);
	}

	/////////////////////////////////////////////////////////////////////////
	///////////////////////// UTILITY: Time format //////////////////////////
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Method to load the saved setting value for time format
	 *
	 * @return int
	 */
	public int loadTimeFormatValue() {
		return PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "timeformat");
	}

	/**
	 * Method to load the label text for a setting value for time format
	 *
	 * @param menuValue the value that will be searched the label text
	 * @return String
	 */
	public String loadTimeFormatLabel(int menuValue) {
		return loadLabelByValue(menuValue, getSettingTimeFormat());
	}

	/**
	 * Method to save time format selection
	 *
	 * @param savedValue value to be saved
	 */
	public void saveTimeFormat(int savedValue) {
		PrayertimePreferencesUtility.getInstance().saveData(getActivity(),
				"timeformat", savedValue);

		Message msg = new Message();
		msg.what = 8;

		if (getHandler() != null)
			getHandler().sendMessage(msg);
	}

	/////////////////////////////////////////////////////////////////////////
	///////////////////////// UTILITY: Azan /////////////////////////////////
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Method to load the saved setting value for azan
	 *
	 * @return int
	 */
	public int loadAzanValue() {
		return PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "adzan_type");
	}

	/**
	 * Method to load the label text for a setting value for azan
	 *
	 * @param menuValue the value that will be searched the label text
	 * @return String
	 */
	public String loadAzanLabel(int menuValue) {
		return loadLabelByValue(menuValue, getSettingAzan());
	}

	/**
	 * Method to save azan selection
	 *
	 * @param savedValue value to be saved
	 */
	public void saveAzan(int savedValue) {
		PrayertimePreferencesUtility.getInstance().saveData(getActivity(),
				"adzan_type", savedValue);

		Message msg = new Message();
		msg.what = 8;

		if (getHandler() != null)
			getHandler().sendMessage(msg);
	}

	/////////////////////////////////////////////////////////////////////////
	///////////////////////// UTILITY: Daylight saving //////////////////////
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Method to load the saved setting value for daylight saving time
	 *
	 * @return int
	 */
	public int loadDaylightSavingTimeValue() {
		return PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), "daylight_saving");
	}

	/**
	 * Method to load the label text for a setting value for daylight saving time
	 *
	 * @param menuValue the value that will be searched the label text
	 * @return String
	 */
	public String loadDaylightSavingTimeLabel(int menuValue) {
		return loadLabelByValue(menuValue, getSettingDaylightSavingTime());
	}

	/**
	 * Method to save daylight saving time selection
	 *
	 * @param savedValue value to be saved
	 */
	public void saveDaylightSaving(int savedValue) {
		PrayertimePreferencesUtility.getInstance().saveData(getActivity(),
				"daylight_saving", savedValue);

		Message msg = new Message();
		msg.what = 8;

		if (getHandler() != null)
			getHandler().sendMessage(msg);
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////// UTILITY: Show dialog ////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Method to show setting dialog to retrieve a different data based on callerId parameter
	 *
	 * @param callerId value that will be used to differentiate the retrieving of setting values
	 */
	public void showSettingDialog(int callerId) {

		Logger.ilog("showSettingDialog()", this);

		// For a caller id outside 2 to 7, the message still goes out with arg1 0 and obj null.
		Message msg = new Message();

		String[] lsMenuValues;
		switch (callerId) {
			case 2://calc method
				lsMenuValues = getSettingCalculationMethod();
				msg.arg1 = loadCalculationMethodValue();
				msg.obj = lsMenuValues;//setting text
				break;
			case 3://juristic method
				lsMenuValues = getSettingJuristicMethod();
				msg.arg1 = loadJuristicMethodValue();
				msg.obj = lsMenuValues;//setting text
				break;
			case 4://prayer adjustment
				// Case 4 sends an int[] of the five adjustments in obj and leaves arg1 at 0. All
				// other cases send a String[] of menu entries plus the current value in arg1.
				msg.obj = loadPrayertimeAdjustmentValue();
				break;
			case 5://time format
				lsMenuValues = getSettingTimeFormat();
				msg.arg1 = loadTimeFormatValue();
				msg.obj = lsMenuValues;//setting text
				break;
			case 6://azan
				lsMenuValues = getSettingAzan();
				msg.arg1 = loadAzanValue();
				msg.obj = lsMenuValues;//setting text
				break;
			case 7://daylight saving time
				lsMenuValues = getSettingDaylightSavingTime();
				msg.arg1 = loadDaylightSavingTimeValue();
				msg.obj = lsMenuValues;//setting text
				break;
		}

		// The caller id doubles as the message code. New ids must therefore avoid 0, 1, 8 and 9,
		// which this class already uses.
		msg.what = callerId;

		if (getHandler() != null)
			getHandler().sendMessage(msg);

	}

	/**
	 * Method to dismiss the dialog, communicated by using handler
	 */
	public void dismissDialog() {

		Logger.ilog("dismissDialog()", this);

		Message msg = new Message();
		msg.what = 9;

		if (getHandler() != null)
			getHandler().sendMessage(msg);
	}

	/**
	 * Replaces the calculation methods 2, 5 and 7 with method 4
	 *
	 * @param value the calculation method value
	 * @return the validated value
	 */
	private static int validatedCalculationMethodValue(int value) {
		// Only 2, 5 and 7 are remapped to 4. Every other value, including negatives, passes
		// through unchanged.
		if (value != 2 && value != 5 && value != 7) {
			return value;
		}
		return 4;
	}

}
