/*
 * A Glance click callback for the widget that logs an analytics event, then starts TCActivity from
 * the callback's context and returns Unit without suspending.
 */
package com.samsung.msci.aceh.widget.helper;

import android.content.Context;
import android.content.Intent;

import androidx.glance.GlanceId;
import androidx.glance.action.ActionParameters;
import androidx.glance.appwidget.action.ActionCallback;

import com.samsung.msci.aceh.features.main.presentation.main.TCActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.analytics.AnalyticsLogger;

public final class WidgetClickActionCallback implements ActionCallback {

    @Override
    public Object onAction(Context context, GlanceId glanceId, ActionParameters actionParameters, Continuation<? super Unit> continuation) {
        AnalyticsLogger.logEvent("EVENT_WIDGET_OPEN_APP_BUTTON",context);
        Intent intent = new Intent(context, TCActivity.class);
        // NEW_TASK lets startActivity run from a context that is not an activity. CLEAR_TOP brings
        // an existing TCActivity forward by finishing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return Unit.INSTANCE;
    }
}
