package com.samsung.msci.aceh.module.prayertime.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.utility.DialogUtility;

/**
 *
 * <B>Main function of this program:</B><BR>
 * Handler for displaying setting dialog, refresh view & close dialog<BR>
 *
 *
 */

public class PrayerTimeSettingHandler extends Handler{
	/**
	 * Codes 2 to 7 open a setting dialog. The type passed to showSettingDialog equals the code
	 * minus 2, for example WHAT_MENU_AZAN 6 gives type 4.
	 */
	public static final int WHAT_INIT_SETTING_MENU = 0;
	public static final int WHAT_UPDATE_MENU_VALUE = 1;
	public static final int WHAT_MENU_CALCULATION_METHOD = 2;
	public static final int WHAT_MENU_JURISTIC_METHOD = 3;
	public static final int WHAT_MENU_PRAYERTIME_ADJUSTMENT = 4;
	public static final int WHAT_MENU_TIME_FORMAT = 5;
	public static final int WHAT_MENU_AZAN = 6;
	public static final int WHAT_MENU_DAYLIGHT_SAVING_TIME = 7;
	public static final int WHAT_MENU_POST_SAVE = 8;
	public static final int WHAT_HIDE_DIALOG = 9;
	private PrayerTimeSettingFragment fragment = null;
	private PrayerTimeSettingAdjustmentFragment adjustmentFragment = null;
	private FragmentActivity activity = null;
	/**
	 * Lets only one dialog open at a time. It is set when a dialog is requested and cleared only
	 * in hideDialog, so until WHAT_HIDE_DIALOG or WHAT_MENU_POST_SAVE arrives, every later dialog
	 * request is dropped.
	 */
	private boolean isClicked = false;
	
	/**
	 * Exactly one of the two fragment fields is set, depending on the fragment's class; the other
	 * stays null. Any other fragment class leaves both null. The activity is read once, at
	 * construction.
	 */
	public PrayerTimeSettingHandler(Fragment fragment){
		if(fragment instanceof PrayerTimeSettingFragment){
			this.fragment = (PrayerTimeSettingFragment) fragment;
		}else if(fragment instanceof PrayerTimeSettingAdjustmentFragment){
			this.adjustmentFragment = (PrayerTimeSettingAdjustmentFragment) fragment;
		}
		this.activity = fragment.getActivity();
	}
	
	/**
	 * @return the fragment
	 */
	public PrayerTimeSettingFragment getFragment() {
		return fragment;
	}
	
	/**
	 * @return the adjustmentFragment
	 */
	public PrayerTimeSettingAdjustmentFragment getAdjustmentFragment() {
		return adjustmentFragment;
	}

	/**
	 * @return the activity
	 */
	public FragmentActivity getActivity() {
		return activity;
	}

	/**
	 * The method where handle a task which fired on different thread<BR>
	 *
	 * @param  msg message what option
	 * @return no return value
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_INIT_SETTING_MENU:
			init();
			break;
		case WHAT_UPDATE_MENU_VALUE:
			// msg.obj must be a String[] with at least six entries; a shorter array throws
			// ArrayIndexOutOfBoundsException.
			updateMenuValue((String[]) msg.obj);
			break;
		case WHAT_MENU_CALCULATION_METHOD:
			showSettingDialog(0, msg.arg1, (String[]) msg.obj, R.string.prayertime_setting_title_calculation_method, R.string.prayertime_setting_subtitle);
			break;
		case WHAT_MENU_JURISTIC_METHOD:
			showSettingDialog(1, msg.arg1, (String[]) msg.obj, R.string.juristic_method, R.string.prayertime_setting_subtitle_juristic);
			break;
		case WHAT_MENU_PRAYERTIME_ADJUSTMENT:
			// The adjustment menu carries an int[] of selected values in msg.obj instead of an
			// index in arg1, and has no item array.
			showSettingDialog(2, (int[]) msg.obj, null, R.string.prayertime_setting_title_prayertime_adjustment, R.string.prayertime_setting_subtitle_prayertime_adjustment);
			break;
		case WHAT_MENU_TIME_FORMAT:
			showSettingDialog(3, msg.arg1, (String[]) msg.obj, R.string.prayertime_setting_title_time_format, R.string.prayertime_setting_subtitle);
			break;
		case WHAT_MENU_AZAN:
			showSettingDialog(4, msg.arg1, (String[]) msg.obj, R.string.azan, R.string.prayertime_setting_subtitle);
			break;
		case WHAT_MENU_DAYLIGHT_SAVING_TIME:
			showSettingDialog(5, msg.arg1, (String[]) msg.obj, R.string.prayertime_setting_title_daylight_saving_time, R.string.prayertime_setting_subtitle_daylight_saving);
			break;
		case WHAT_MENU_POST_SAVE:
			postSave();
			break;
		case WHAT_HIDE_DIALOG:
			hideDialog();
			break;	
		default:
			break;
		}
	}
	
	/* INIT */
	
	/**
	 * Initiate operation startup
	 *
	 * @param  no param
	 * @return no return value
	 */
	private void init(){
		Logger.ilog("init()",this);
		// Uses the settings fragment only; with a handler built for the adjustment fragment,
		// getFragment() is null and this throws.
		getFragment().getController().getSettingValues();
	}
	
	/**
	 * Update view after save setting
	 *
	 * @param  valueSettings setting values shown as menu subtitles
	 * @return no return value
	 */
	private void updateMenuValue(String[] valueSettings){
		Logger.ilog("updateMenuValue()",this);
		getFragment().getTvCalculationSubTitle().setText(valueSettings[0]);
		getFragment().getTvJuristicMethodSubTitle().setText(valueSettings[1]);
		getFragment().getTvMinuteSubTitle().setText(valueSettings[2]);
		getFragment().getTvTimeFormatSubTitle().setText(valueSettings[3]);
		getFragment().getTvDaylightSubTitle().setText(valueSettings[4]);
		getFragment().getTvAzanSubtitle().setText(valueSettings[5]);
	}
	
	/**
	 * Popup prayertime setting dialog
	 *
	 * @param  type dialog type
	 * @param  selectedIndex selected index in dialog
	 * @param  dialogArray dialog items
	 * @param  title dialog title
	 * @param  subtitle dialog subtitle
	 * @return no return value
	 */
	private void showSettingDialog(int type, int selectedIndex, String[] dialogArray, int title, int subtitle){
		Logger.ilog("showSettingDialog()",this);
		// When a dialog is already open, the request is dropped silently.
		if(!isClicked){
			isClicked = true;
			// The settings fragment is checked first. If neither fragment is set, no dialog is
			// shown but isClicked stays true.
			if(getFragment() != null){
				DialogUtility utility = new DialogUtility(getFragment(), type, title, subtitle, selectedIndex, null, dialogArray);
				AlertDialog activeDialog = utility;
				// Stored on the fragment so that hideDialog can find and dismiss it later.
				getFragment().setActiveDialog(activeDialog);
				getFragment().getActiveDialog().show();
			}else if(this.getAdjustmentFragment() != null){
				DialogUtility utility = new DialogUtility(getAdjustmentFragment(), type, title, subtitle, selectedIndex, null, dialogArray);
				AlertDialog activeDialog = utility;
				getAdjustmentFragment().setActiveDialog(activeDialog);
				getAdjustmentFragment().getActiveDialog().show();
			}				
		}
	}
	
	/**
	 * Popup prayertime adjustment setting dialog
	 *
	 * @param  type dialog type
	 * @param  selectedValue selected values in dialog
	 * @param  dialogArray dialog items
	 * @param  title dialog title
	 * @param  subtitle dialog subtitle
	 * @return no return value
	 */
	private void showSettingDialog(int type, int[] selectedValue, String[] dialogArray, int title, int subtitle){
		Logger.ilog("showSettingDialog()",this);
		if(!isClicked){
			isClicked = true;
			if(getFragment() != null){
				DialogUtility utility = new DialogUtility(getFragment(), type, title, subtitle, selectedValue, null, dialogArray);
				AlertDialog activeDialog = utility;
				getFragment().setActiveDialog(activeDialog);
				getFragment().getActiveDialog().show();
	    	}else if(this.getAdjustmentFragment() != null){
	    		DialogUtility utility = new DialogUtility(getAdjustmentFragment(), type, title,subtitle, selectedValue , null, dialogArray);
	    		AlertDialog activeDialog = utility;
				getAdjustmentFragment().setActiveDialog(activeDialog);
				getAdjustmentFragment().getActiveDialog().show();
	    	}
		}
	}
	
	/**
	 * Operation for update view after save setting
	 *
	 * @param  no param
	 * @return no return value
	 */
	private void postSave(){
		Logger.ilog("postSave()",this);
		// The dialog is closed and isClicked cleared before the values are reloaded, so the menu
		// can open a new dialog once the reload completes.
		hideDialog();
		// Like init, this reaches only the settings fragment.
		getFragment().getController().getSettingValues();
	}
	
	/**
	 * Close dialog
	 *
	 * @param  no param
	 * @return no return value
	 */
	private void hideDialog(){
		Logger.ilog("hideDialog()",this);
		if(getFragment() != null && getFragment().getActiveDialog() != null){
			getFragment().getActiveDialog().dismiss();
    	}else if(getAdjustmentFragment() != null && getAdjustmentFragment().getActiveDialog() != null){
    		getAdjustmentFragment().getActiveDialog().dismiss();
    	}
		// Cleared even when no dialog was found, which unblocks new dialog requests in every case.
		isClicked = false;
	}
}
