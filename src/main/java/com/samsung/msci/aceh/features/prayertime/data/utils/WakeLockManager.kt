/*
 * Holds at most one partial wake lock that keeps the CPU awake. Acquiring again releases the old
 * lock first, and a lock that is never released times out after five minutes.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import android.content.Context
import android.os.PowerManager
import android.util.Log

object WakeLockManager {
    private var wakeLock: PowerManager.WakeLock? = null

    fun acquireWakeLock(context: Context) {
        Log.d("WAKELOCK", "acquire. existing: $wakeLock")
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
            }
        }

        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "Salaam:PrayerTimeWakeLock"
        ).apply {
            acquire(300_000L) // 5 minutes

        }
    }

    fun releaseWakeLock() {
        Log.d("WAKELOCK", "release. existing: $wakeLock")
        // Releasing a lock whose timeout has already expired throws, so the reference is cleared
        // on both paths and the next acquire starts fresh.
        try {
            wakeLock?.release()
            wakeLock = null
        }catch(e: Exception) {
            Log.w("WAKELOCK", "failed to release. existing: $wakeLock")
            wakeLock = null
        }
    }

}
