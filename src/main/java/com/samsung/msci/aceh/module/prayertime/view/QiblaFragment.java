package com.samsung.msci.aceh.module.prayertime.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.controller.QiblaController;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.CustomTextView;
import com.samsung.msci.aceh.module.prayertime.view.ui.PrayerTimeDialog;
import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.QiblaView;

import java.util.Locale;

/**
 *
 * <B>Main function of this program:</B><BR>
 * This program is qibla view screen<BR>
 *
 *
 */

public class QiblaFragment extends Fragment implements View.OnClickListener{
	/**
	 * The handler where dispatch a new task back to application thread
	 *
	 * <link>QiblaHandler</link>
	 */
	private Handler handler;
	/**
	 * The controller class where handle the all business logic of the application
	 *
	 * <link>QiblaController</link>
	 */
	private QiblaController controller;
	/**
	 * view class for compass and kaaba
	 *
	 * <link>QiblaView</link>
	 */
	private QiblaView qiblaView;
	/**
	 * dialog class for handling gps and sensor
	 *
	 * <link>PrayerTimeDialog</link>
	 */
	private PrayerTimeDialog qiblaDialog;
	//kaaba off
	private CustomTextView tvQiblaOffLabel;
	
	/**
	 * The method called when this fragment start
	 * @param inflater view layout inflater
	 * @param container the layout container
	 * @param savedInstanceState the bundle component
	 * @return caller view
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		Logger.ilog("ONCREATEVIEW",this);
		View view = inflater.inflate(R.layout.fragment_qibla, container,false);
		// The handler is created first because the controller is built with it.
		handler = Factory.getInstance().createQiblaHandler(this);
		controller = Factory.getInstance().createQiblaController(handler, this, this);
		qiblaView = (QiblaView) view.findViewById(R.id.cv_qibla);
		setTvQiblaOffLabel((CustomTextView) view.findViewById(R.id.tv_qibla_off_label));
		// Created before the sensor and GPS checks, because QiblaHandler fills in and shows this
		// dialog for the GPS-disabled and not-supported messages.
		qiblaDialog = new PrayerTimeDialog(this.getActivity());
		//check sensor support
		if(controller.checkSensorSupported())
			controller.checkProviderGPS();
		//check locationtimer
		controller.showLocationNotFound();
		// Changes the default locale for the whole process, not only this fragment.
		Locale.setDefault(new Locale("in"));
		 return view;
	}
	
	/**
	 * The method called when this fragment resumes
	 * and init all sensor
	 * @param no param
	 * @return no return value
	 */
	@Override
	public void onResume() {
		Logger.ilog("ONRESUME",this);
		// Sensors are registered here and removed in onPause, so each resume and pause pair adds
		// and removes them once.
		if(controller.checkSensorSupported())
			controller.initAllSensor();
		super.onResume();
	}
	
	/**
	 * The method called when this fragment going to stop 
	 * and remove all sensor
	 * @param no param
	 * @return no return value
	 */
	@Override
	public void onPause() {
		Logger.ilog("ONPAUSE",this);
		// Unlike onResume, this guards against a null controller.
		if(controller != null && controller.checkSensorSupported())
			controller.removeAllSensor();
		if(handler != null){
			// Clears every pending runnable on this fragment's handler, including the delayed
			// location-not-found toast, so that toast never fires after a pause.
			handler.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}
	
	/**
	 * The method called when this fragment moving from other activity
	 * and init all sensor
	 * @param requestCode
	 * @param resultCode
	 * @param data intent value
	 * @return no return value
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.ilog("ONACTIVITYRESULT",this);
		super.onActivityResult(requestCode, resultCode, data);
		// Sensors are registered again when a started activity returns a result.
		if(controller.checkSensorSupported())
			controller.initAllSensor();
	}
	
	/**
	 * The method called when one of button dialog clicked
	 * @param v the clicked dialog button
	 * @return no return value
	 */
	@Override
	public void onClick(View v) {
		Logger.ilog("ONCLICK",this);
		// Buttons A, B and C map to indices 0, 1 and 2. A and B belong to the GPS-disabled dialog,
		// C to the not-supported dialog.
		if(v.getId() == R.id.bt_prayertime_a){
			controller.dialogButtonClick(0);
    	}else if(v.getId() == R.id.bt_prayertime_b){
    		controller.dialogButtonClick(1);
    	}else if(v.getId() == R.id.bt_prayertime_c){
    		controller.dialogButtonClick(2);
    	}
	}
	
	/**
	 * @return the qiblaView
	 */
	public QiblaView getQiblaView() {
		return qiblaView;
	}

	/**
	 * @return the qiblaDialog
	 */
	public PrayerTimeDialog getQiblaDialog() {
		return qiblaDialog;
	}

	/**
	 * @param qiblaDialog the qiblaDialog to set
	 */
	public void setQiblaDialog(PrayerTimeDialog qiblaDialog) {
		this.qiblaDialog = qiblaDialog;
	}

	/**
	 * @return the tvQiblaOffLabel
	 */
	public CustomTextView getTvQiblaOffLabel() {
		return tvQiblaOffLabel;
	}

	/**
	 * @param tvQiblaOffLabel the tvQiblaOffLabel to set
	 */
	public void setTvQiblaOffLabel(CustomTextView tvQiblaOffLabel) {
		this.tvQiblaOffLabel = tvQiblaOffLabel;
	}
	
}
