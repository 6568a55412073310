/*
 * Writes a debug log line and records a NOTIFICATION_DISMISSED analytics event for each broadcast
 * it receives. The contents of the intent are not read.
 */
package com.samsung.msci.aceh.shared.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.analytics.AnalyticsLogger;

public class OnDismissNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("FCM", "---##OnDismissNotificationReceiver::onReceive()");
        AnalyticsLogger.logEvent("NOTIFICATION_DISMISSED",context);
    }
}
