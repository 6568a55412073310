/*
 * A lazily created singleton PhoneStateListener that passes the idle, ringing and off-hook call
 * states to the CallStateCallback most recently given to register.
 */
package app.quran.audio

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

class CallStateListener private constructor() : PhoneStateListener() {

    companion object {
        private var peekInstance: CallStateListener? = null

        /**
         * Kept in the companion, so one callback is shared by all users; each register call
         * replaces the previous one, and null stops the forwarding.
         */
        private var callback: CallStateCallback? = null

        @JvmStatic
        fun getInstance(): CallStateListener? {
            if (peekInstance == null) {
                peekInstance = CallStateListener()
            }
            return peekInstance
        }

        @JvmStatic
        fun register(value: CallStateCallback?) {
            callback = value
        }

    }

    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
        // Any other state value is ignored, and when no callback is registered the ?. operator
        // skips the notification.
        when (state) {
            TelephonyManager.CALL_STATE_IDLE -> Companion.callback?.onIdle()
            TelephonyManager.CALL_STATE_RINGING -> Companion.callback?.onRing()
            TelephonyManager.CALL_STATE_OFFHOOK -> Companion.callback?.onOffhook()
        }
        super.onCallStateChanged(state, incomingNumber)
    }

    // Notified when the call state changes
    interface CallStateCallback {
        fun onRing()
        fun onOffhook()
        fun onIdle()
    }
}
