/*
 * Reacts to each of its broadcasts by refreshing the widgets and starting PrayerAlarmBootService,
 * as a foreground service from Android O on and as a plain service before that.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.receiver

import android.app.ForegroundServiceStartNotAllowedException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.widget2.refreshWidgets
import com.samsung.msci.aceh.features.prayertime.presentation.service.PrayerAlarmBootService
import logging.Logger

/**
 * Top-level constant, so every file in this package can refer to it by name.
 */
const val TAG = "PrayerAlarmBootReceiver"
class PrayerAlarmBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.debug("onReceive()", this@PrayerAlarmBootReceiver);
        if (context == null) return

        refreshWidgets(context)

        val prayerAlarmBootService = Intent(context, PrayerAlarmBootService::class.java)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(prayerAlarmBootService)
            } else {
                context.startService(prayerAlarmBootService)
            }
        }
        catch (e: ForegroundServiceStartNotAllowedException) {
            // This exception is thrown from Android S on when the app may not start a foreground
            // service at that moment. It is swallowed for every action, and a warning is logged
            // only for a time change.
            if (intent?.action == Intent.ACTION_TIME_CHANGED) {
                Log.w(TAG, "Failed to start foreground service likely due to 12h/24h time format change.")
            }
        }
    }

}
