package com.samsung.msci.aceh.module.quran.utility;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Utility Class for phone state functions
 * 
 * 
 */
public class PhoneStateUtility extends PhoneStateListener {
	
	private static PhoneStateUtility instance;
	
	private static PhoneStateUtilityListener listener;
	
	private PhoneStateUtility() {
	}
	
	public static PhoneStateUtility getInstance() {
		if (instance == null) {
			instance = new PhoneStateUtility();
		}
		return instance;
	}
	
	/**
	 * Sets the listener object.
	 * 
	 * @param l
	 *            The listener object.
	 */
	public static void setListener(PhoneStateUtilityListener l) {
		listener = l;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			if (listener != null) {
				listener.onCallStateRinging();
			}
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (listener != null) {
				listener.onCallStateIdle();
			}
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			if (listener != null) {
				listener.onCallStateOffhook();
			}
		}
		super.onCallStateChanged(state, incomingNumber);
		
	}
	
	/**
	 * The listener to communicate with activity.
	 * 
	 */
	public interface PhoneStateUtilityListener {
		/**
		 * Gets called when the call state is set to phone call ringing
		 */
		public void onCallStateRinging();
		
		/**
		 * Gets called when the call state is set to off-hook
		 */
		public void onCallStateOffhook();
		
		/**
		 * Gets called when the call state is set to idle
		 */
		public void onCallStateIdle();
		
	}
}
