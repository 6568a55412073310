/*
 * Binds the keyguard widget to system app-widget broadcasts and logs an analytics event when the
 * first instance is added or the last is removed.
 */
package com.samsung.msci.aceh.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import app.analytics.AnalyticsLogger

class KeyguardWidgetReceiver : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = KeyguardWidget()

    override fun onDisabled(context: Context) {
        // super runs first so Glance's own handling completes before the event is logged.
        super.onDisabled(context)
        AnalyticsLogger.logEvent("EVENT_COVER_DISABLE", context)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        AnalyticsLogger.logEvent("EVENT_COVER_ENABLE", context)
    }
}
