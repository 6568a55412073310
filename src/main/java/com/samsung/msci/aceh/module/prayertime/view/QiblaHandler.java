/*
 * Drives the qibla screen from messages sent to this handler on its looper thread. Two cases fill
 * the fragment's PrayerTimeDialog with a message and buttons whose clicks go back to the
 * fragment's onClick. Two others move the compass: a sensor bearing alone, or a found qibla with
 * both kaaba position and bearing. The last case schedules a toast ten seconds later, which shows
 * only if no qibla was found by then. The fragment clears that pending toast in onPause.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.msci.aceh.module.prayertime.R;

import java.util.HashMap;

/**
 *
 * <B>Main function of this program:</B><BR>
 * Handler for qibla screen<BR>
 *
 *
 */

public class QiblaHandler extends Handler {
	public static final int WHAT_SHOW_DIALOG_GPS_DISABLED = 0;
	public static final int WHAT_SHOW_DIALOG_DEVICE_NOT_SUPPORTED = 1;
	public static final int WHAT_SENSOR_CHANGED = 2;
	public static final int WHAT_QIBLA_FOUND = 3;
	public static final int WHAT_SHOW_LOCATION_NOT_FOUND = 4;
	private QiblaFragment fragment;
	
	/**
	 * Private, so instances come only from getInstance, which builds a new handler on every call
	 * rather than reusing one.
	 */
	private QiblaHandler(QiblaFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * return handler instance
	 * @param fragment qibla fragment
	 * @return handler instance
	 */
	public static QiblaHandler getInstance(QiblaFragment fragment){
		return new QiblaHandler(fragment);
	}
	/**
	 * The method where handle a task which fired on different thread<BR>
	 *
	 * @param  msg message what option
	 * @return no return value
	 */
	@Override
	public void handleMessage(Message msg) {
		// Codes outside the five constants fall through to default and are ignored.
		switch (msg.what) {
		case WHAT_SHOW_DIALOG_GPS_DISABLED:
			fragment.getQiblaDialog().getTextViewDialog().setText(fragment.getResources().getString(R.string.dialog_message_gps_disable));
			// Buttons A and B report to fragment.onClick, which maps them to
			// controller.dialogButtonClick(0) and (1).
			fragment.getQiblaDialog().getButtonA().setVisibility(View.VISIBLE);
			fragment.getQiblaDialog().getButtonA().setText(fragment.getResources().getString(R.string.cancel));
			fragment.getQiblaDialog().getButtonA().setOnClickListener(fragment);
			fragment.getQiblaDialog().getButtonB().setVisibility(View.VISIBLE);
			fragment.getQiblaDialog().getButtonB().setText(fragment.getResources().getString(R.string.continues));
			fragment.getQiblaDialog().getButtonB().setOnClickListener(fragment);
			fragment.getQiblaDialog().show();
			break;
		case WHAT_SHOW_DIALOG_DEVICE_NOT_SUPPORTED:
			fragment.getQiblaDialog().getTextViewDialog().setText(fragment.getResources().getString(R.string.dialog_message_device_notsupported));
			// Button C maps to dialogButtonClick(2) in the fragment.
			fragment.getQiblaDialog().getButtonC().setVisibility(View.VISIBLE);
			fragment.getQiblaDialog().getButtonC().setText(fragment.getResources().getString(R.string.ok));
			fragment.getQiblaDialog().getButtonC().setOnClickListener(fragment);
			fragment.getQiblaDialog().show();
			break;
		case WHAT_SENSOR_CHANGED:
				// A bearing-only update clears the location flag, which the delayed toast check
				// reads.
				fragment.getQiblaView().setLocationAvailable(false);
				fragment.getQiblaView().setBearing((Float) msg.obj);
			break;
		case WHAT_QIBLA_FOUND:
			// The sender must put a map with keys "qibla_location" and "direction" in msg.obj.
			HashMap<String, Float> oHashMap = (HashMap<String, Float>) msg.obj;
				fragment.getQiblaView().setLocationAvailable(true);
				fragment.getQiblaView().setKaaba(oHashMap.get("qibla_location"));
				fragment.getQiblaView().setBearing(oHashMap.get("direction"));
				// Once the qibla is known, the off label is removed from layout.
				fragment.getTvQiblaOffLabel().setVisibility(View.GONE);
			break;
		case WHAT_SHOW_LOCATION_NOT_FOUND:
			// The location check runs when the runnable fires, not now, so a WHAT_QIBLA_FOUND
			// message handled within the 10000 ms suppresses the toast.
			postDelayed(new Runnable() {	
				@Override
				public void run() {
					try{
						if(fragment != null && fragment.getQiblaView() != null && fragment.getQiblaView().isLocationAvailable() != true){
							// Converts the dimension from pixels to dp and later applies it as sp.
							// For example, 24 px at density 1.5 gives 16; the int cast truncates.
							int textSize = (int) (fragment.getActivity().getResources().getDimension(R.dimen.mainactivity_linear_layout_homescreen_home_text_size) / fragment.getActivity().getResources().getDisplayMetrics().density);
							Toast mytoast = Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.toast_location_not_found), Toast.LENGTH_LONG);
							// Styles the text only when the toast view is a LinearLayout whose first
							// child is a TextView; otherwise the toast is shown unstyled.
							View toastView = mytoast.getView();
							if (toastView instanceof LinearLayout && ((LinearLayout) toastView).getChildAt(0) instanceof TextView) {
								TextView tv = (TextView)((LinearLayout) toastView).getChildAt(0);
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
								// The font is loaded from assets again on each toast.
								Typeface virtakaF = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
								tv.setTypeface(virtakaF);
							}
							mytoast.show();
						}
						//else qibla is already found
					}catch(Exception e){
						// Any exception in the runnable is only logged, so a failed toast cannot
						// crash the handler's thread.
						Log.d("ONE"," error : "+e.getMessage());
					}
				}
			}, 10000);
			break;
		default:
			break;
		}
	}

}
