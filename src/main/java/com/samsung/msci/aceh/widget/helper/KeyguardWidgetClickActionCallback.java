/*
 * A Glance click callback for the lock-screen widget that takes no action and returns Unit at
 * once, so the continuation is never suspended.
 */
package com.samsung.msci.aceh.widget.helper;

import android.content.Context;

import androidx.glance.GlanceId;
import androidx.glance.action.ActionParameters;
import androidx.glance.appwidget.action.ActionCallback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class KeyguardWidgetClickActionCallback implements ActionCallback {

    @Override
    public Object onAction(Context context, GlanceId glanceId, ActionParameters actionParameters, Continuation<? super Unit> continuation) {
        // Clicks on the keyguard widget do nothing
        return Unit.INSTANCE;
    }
}
