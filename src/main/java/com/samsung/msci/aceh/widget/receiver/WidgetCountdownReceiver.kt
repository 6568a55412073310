package com.samsung.msci.aceh.widget.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.widget2.refreshWidgets

/**
 * Fired by AlarmUtility.setWidgetCountdownAlarm at the next prayer time: redraws the home-screen
 * and lock-screen widgets so their countdown moves on to the following prayer.
 */
class WidgetCountdownReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_COUNTDOWN_UPDATE) {
            Log.d("WidgetCountdown", "countdown reached, redrawing widgets")
            refreshWidgets(context)
        }
    }

    companion object {
        const val ACTION_COUNTDOWN_UPDATE = "com.samsung.msci.aceh.widget.COUNTDOWN_UPDATE"
    }
}
