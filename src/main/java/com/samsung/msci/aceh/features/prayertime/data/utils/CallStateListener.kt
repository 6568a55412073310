/*
 * Forwards telephony call-state changes to one shared callback through a lazily created listener.
 * The first call to getInstance(cb) or create stores both the listener and the callback in
 * companion state. Later calls return that same listener and keep the first callback.
 * onCallStateChanged maps idle, ringing and offhook to the matching callback method, then hands
 * the event to the superclass.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

class CallStateListener private constructor() : PhoneStateListener() {
    /**
     * A state outside the three handled constants matches no branch, so it triggers no callback
     * and still reaches super.
     */
    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
        when (state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                // Phone is idle (no active calls)
                Companion.callback?.onIdle()
            }

            TelephonyManager.CALL_STATE_RINGING -> {
                // Phone is ringing
                Companion.callback?.onRinging()
            }

            TelephonyManager.CALL_STATE_OFFHOOK -> {
                // Call is in progress
                Companion.callback?.onOffhook()
            }
        }
        super.onCallStateChanged(state, incomingNumber)
    }

    interface CallStateCallback {
        fun onRinging()
        fun onOffhook()
        fun onIdle()
    }

    companion object {
        private var instance: CallStateListener? = null
        private var callback: CallStateCallback? = null

        /**
         * Returns null until create or getInstance(cb) has run once.
         */
        fun getInstance(): CallStateListener? {
            return instance
        }

        private fun setInstance(listener: CallStateListener?) {
            instance = listener
        }

        private fun setCallback(newCallback: CallStateCallback?) {
            callback = newCallback
        }

        /**
         * create is only an alias for getInstance(cb), so it follows the same first-call-wins rule
         * for the callback.
         */
        fun create(cb: CallStateCallback): CallStateListener {
            return getInstance(cb)
        }

        // The callback is only registered together with the first instance
        fun getInstance(cb: CallStateCallback): CallStateListener {
            if (getInstance() == null) {
                setInstance(CallStateListener())
                setCallback(cb)
            }
            // The !! cannot fail here, because the branch above has just assigned instance if it
            // was null.
            return getInstance()!!
        }
    }
}
