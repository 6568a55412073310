/*
 * Builds the prayer-time settings screen: six clickable menu rows, each with a subtitle view that
 * shows the current value. onCreateView inflates the layout and creates a PrayerTimeSettingHandler
 * bound to this fragment. It then builds a controller around that handler, wires the rows to
 * onClick, and asks the controller to initialise the settings. A tap passes one of the handler's
 * WHAT_MENU_* codes to the controller. The handler writes the subtitles through the getters below
 * and keeps the dialog it shows through setActiveDialog, so the fragment is the shared state
 * between controller and handler.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeSettingController;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.CustomTextView;

import java.util.Locale;

/**
 *
 * <B>Main function of this program:</B><BR>
 * Display option for prayertime setting<BR>
 *
 *
 */

public class PrayerTimeSettingFragment extends Fragment implements View.OnClickListener{

	/**
	 * The controller class where handle the all business logic of the application
	 *
	 * <link>PrayerTimeSettingController</link>
	 */
	private PrayerTimeSettingController controller;
	/**
	 * The handler where dispatch a new task back to application thread
	 *
	 * <link>PrayerTimeSettingHandler</link>
	 */
	private Handler handler;
	/**
	 * The handler's updateMenuValue fills these from one array in a fixed order: index 0
	 * calculation, 1 juristic, 2 minute, 3 time format, 4 daylight, 5 azan.
	 */
	private CustomTextView tvCalculationSubTitle;
	private CustomTextView tvJuristicMethodSubTitle;
	private CustomTextView tvMinuteSubTitle;
	private CustomTextView tvTimeFormatSubTitle;
	//daylight saving time
	private CustomTextView tvDaylightSubTitle;
	private CustomTextView tvAzanSubtitle;
	/**
	 * Stays null until the handler shows a dialog; the handler's hideDialog checks it for null
	 * before dismissing.
	 */
	private AlertDialog activeDialog = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		Logger.ilog("ONCREATEVIEW",this);
		View view = inflater.inflate(R.layout.fragment_prayertime_setting, container,false);
		// The handler's constructor reads this fragment's activity, so this must run while the
		// fragment is attached.
		handler = Factory.getInstance().createHandler(PrayerTimeSettingHandler.class, this);
		// The controller receives getHandler(), so the handler must be assigned on the line above
		// first, or the controller would get null.
		controller = Factory.getInstance().createPrayerTimeSettingController(getHandler(), this.getActivity());
		tvAzanSubtitle =  (CustomTextView)view.findViewById(R.id.tv_setting_adzan_sub_title);
		tvDaylightSubTitle = (CustomTextView)view.findViewById(R.id.tv_setting_daylight_sub_title);
		tvCalculationSubTitle = (CustomTextView)view.findViewById(R.id.tv_setting_calculation_sub_title);
		tvMinuteSubTitle = (CustomTextView)view.findViewById(R.id.tv_setting_minute_sub_title);
		tvJuristicMethodSubTitle = (CustomTextView)view.findViewById(R.id.tv_setting_juristic_sub_title);
		tvTimeFormatSubTitle = (CustomTextView)view.findViewById(R.id.tv_setting_time_format_sub_title);
		//init menu
		((LinearLayout)view.findViewById(R.id.ll_setting_azan)).setOnClickListener(this);
		((LinearLayout)view.findViewById(R.id.ll_setting_calculation)).setOnClickListener(this);
		((LinearLayout)view.findViewById(R.id.ll_setting_daylight)).setOnClickListener(this);
		((LinearLayout)view.findViewById(R.id.ll_setting_juristic)).setOnClickListener(this);
		((LinearLayout)view.findViewById(R.id.ll_setting_minute)).setOnClickListener(this);
		((LinearLayout)view.findViewById(R.id.ll_setting_time)).setOnClickListener(this);
		// Runs after the subtitle views are looked up, because the handler's update path writes
		// into them through the getters.
		controller.initPrayerTimeSetting();
		// Replaces the process-wide default locale with language code "in" (Java's legacy code for
		// Indonesian), so any locale-based formatting done after this point uses it.
		Locale.setDefault(new Locale("in"));
		 return view;
	}

	@Override
	public void onClick(View v) {
		// Maps each row id to the matching handler menu code; a click from any other view does
		// nothing. The handler opens only one dialog at a time and ignores further requests until
		// hideDialog clears its isClicked flag.
		if(v.getId() == R.id.ll_setting_azan){
			getController().showSettingDialog(PrayerTimeSettingHandler.WHAT_MENU_AZAN);
		}else if(v.getId() == R.id.ll_setting_calculation){
			getController().showSettingDialog(PrayerTimeSettingHandler.WHAT_MENU_CALCULATION_METHOD);
		}else if(v.getId() == R.id.ll_setting_daylight){
			getController().showSettingDialog(PrayerTimeSettingHandler.WHAT_MENU_DAYLIGHT_SAVING_TIME);
		}else if(v.getId() == R.id.ll_setting_juristic){
			getController().showSettingDialog(PrayerTimeSettingHandler.WHAT_MENU_JURISTIC_METHOD);
		}else if(v.getId() == R.id.ll_setting_minute){
			getController().showSettingDialog(PrayerTimeSettingHandler.WHAT_MENU_PRAYERTIME_ADJUSTMENT);
		}else if(v.getId() == R.id.ll_setting_time){
			getController().showSettingDialog(PrayerTimeSettingHandler.WHAT_MENU_TIME_FORMAT);
		}
	}
	
	/**
	 * @return the controller
	 */
	public PrayerTimeSettingController getController() {
		return controller;
	}

	/**
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * @return the tvCalculationSubTitle
	 */
	public CustomTextView getTvCalculationSubTitle() {
		return tvCalculationSubTitle;
	}

	/**
	 * @return the tvJuristicMethodSubTitle
	 */
	public CustomTextView getTvJuristicMethodSubTitle() {
		return tvJuristicMethodSubTitle;
	}

	/**
	 * @return the tvMinuteSubTitle
	 */
	public CustomTextView getTvMinuteSubTitle() {
		return tvMinuteSubTitle;
	}

	/**
	 * @return the tvTimeFormatSubTitle
	 */
	public CustomTextView getTvTimeFormatSubTitle() {
		return tvTimeFormatSubTitle;
	}

	/**
	 * @return the tvDaylightSubTitle
	 */
	public CustomTextView getTvDaylightSubTitle() {
		return tvDaylightSubTitle;
	}

	/**
	 * @return the tvAzanSubtitle
	 */
	public CustomTextView getTvAzanSubtitle() {
		return tvAzanSubtitle;
	}

	public AlertDialog getActiveDialog() {
		return activeDialog;
	}

	/**
	 * Called by the handler just before show(); the same reference is later dismissed in the
	 * handler's hideDialog.
	 */
	public void setActiveDialog(AlertDialog activeDialog) {
		this.activeDialog = activeDialog;
	}
}
