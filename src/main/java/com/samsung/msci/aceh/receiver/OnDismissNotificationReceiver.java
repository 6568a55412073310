/*
 * Handles the broadcast sent when the user dismisses a notification built by FCMService, which
 * registers it as the delete intent. It logs a NOTIFICATION_DISMISSED analytics event with no
 * parameters.
 */
package com.samsung.msci.aceh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

public class OnDismissNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("FCM", "---##OnDismissNotificationReceiver::onReceive()");
        AnalyticUtility.logAnalytics("NOTIFICATION_DISMISSED", null, context);
    }

}
