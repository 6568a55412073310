package com.samsung.msci.aceh.module.quran.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomSpinnerProgressDialog;

/**
 * Only WHAT_SET_ABOUT_DATA is handled; every other what code is ignored.
 */
public class QuranMainAboutHandler extends Handler {
	
	/** Log Cat Text **/
    @SuppressWarnings("unused")
	private static final String TAG = QuranMainAboutHandler.class.getSimpleName();
	
	/** What Handling Case **/
    public static final int WHAT_SET_ABOUT_DATA = 0;
	public static final int WHAT_TOAST_DISMISS = 36;
	public static final int WHAT_CONNECTION_CONNECTED = 37;
	
	/** Custom Toast **/
	private Toast toast = null;
	
	/** Custom Progress Dialog **/
	private QuranCustomSpinnerProgressDialog dialog;
	
	/** Fragment About **/
	private QuranMainAboutFragment fragment;
	
	/** Getters **/
	public QuranMainAboutFragment getFragment() {
		return fragment;
	}
	
	/** End Getters **/
	

	/**
	 * @param fragment
	 *            about fragment whose views this handler updates
	 */
	public QuranMainAboutHandler(QuranMainAboutFragment fragment) {
		super();
		this.fragment = fragment;
	}	
	
	/**
	 * Handler for visual element
	 * 
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
			case WHAT_SET_ABOUT_DATA:{		
				// The text comes from a string resource, so msg.obj and the args are never read.
				getFragment().getQuranCustomFixedLabel().setText(R.string.quran_about_text);
				break;
			} 
		}
	}
	
}
