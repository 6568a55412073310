/*
 * Links Android's widget broadcasts to AppWidget and logs an analytics event when the first
 * instance is placed and when the last is removed.
 */
package com.samsung.msci.aceh.widget

import app.analytics.AnalyticsLogger
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class AppWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = AppWidget()

    override fun onEnabled(context: Context) {
        // Glance's handling runs before the event is logged.
        super.onEnabled(context)
        AnalyticsLogger.logEvent("EVENT_WIDGET_ENABLE", context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        AnalyticsLogger.logEvent("EVENT_WIDGET_DISABLE", context)
    }

}
