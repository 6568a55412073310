/*
 * Relays telephony call-state changes to a single listener as ringing, idle or off-hook callbacks,
 * through one shared PhoneStateUtility instance.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateUtility extends PhoneStateListener {
    private static PhoneStateUtility instance;
    private static PhoneStateUtilityListener listener;

    private PhoneStateUtility() {

    }

    /**
     * The listener is stored only when the instance is first created; later calls return the same
     * instance and ignore their listener argument.
     */
    public static PhoneStateUtility getInstance(PhoneStateUtilityListener listener) {
        if (instance == null) {
            instance = new PhoneStateUtility();
            PhoneStateUtility.listener = listener;
        }

        return instance;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // The three states are distinct, so at most one callback fires per change; any other value
        // only reaches the superclass.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (listener != null) {
                listener.onCallStateRinging();
            }
        }

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (listener != null) {
                listener.onCallStateIdle();
            }
        }

        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (listener != null) {
                listener.onCallStateOffhook();
            }
        }

        super.onCallStateChanged(state, incomingNumber);
    }

    /************************************************************
     *                 DECLARED INNER CLASS
     ************************************************************/

    public interface PhoneStateUtilityListener {
        void onCallStateRinging();
        void onCallStateIdle();
        void onCallStateOffhook();
    }
}
