/*
 * On any broadcast, opens GettingStartedActivity with extra_opentab set to "sholah", so the
 * prayer-time tab is shown.
 */
package com.samsung.msci.aceh.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.msci.aceh.view.GettingStartedActivity;

public class PrayerTimeNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intent1 = new Intent(context, GettingStartedActivity.class);
        intent1.putExtra("extra_opentab","sholah");
        // NEW_TASK is required when starting an activity from a receiver's context; CLEAR_TOP
        // removes any activities above an existing GettingStartedActivity.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);


    }

}
