package com.samsung.msci.aceh.widget.helper

import app.analytics.AnalyticsLogger
import android.content.Context
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import com.samsung.msci.aceh.widget.AppWidget
import com.samsung.msci.aceh.widget.KeyguardWidget
import com.samsung.msci.aceh.widget.state.WidgetType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import widgetstate.WidgetRefreshKeys
import java.util.concurrent.ConcurrentHashMap

class RefreshActionCallback : ActionCallback {
    companion object {
        val widgetTypeKey = ActionParameters.Key<String>("widget_type")
        /**
         * Callers pass "app_widget" or "keyguard_widget"; any other value, or none, is treated as
         * APP_WIDGET.
         */
        private var lastRefreshTime = 0L

        // Add a set to track widgets that are being forcibly stopped
        private val forceStoppingWidgets: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()

        // Latest refresh generation per widget, so a timeout only acts on its own refresh
        private val refreshGenerations = ConcurrentHashMap<String, Long>()
    }

    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val widgetTypeString = parameters[widgetTypeKey]
        val widgetType = when(widgetTypeString) {
            "app_widget" -> WidgetType.APP_WIDGET
            "keyguard_widget" -> WidgetType.KEYGUARD_WIDGET
            else -> {
                Log.w("RefreshAction", "⚠️ Unknown widget type: $widgetTypeString, defaulting to APP_WIDGET")
                WidgetType.APP_WIDGET
            }
        }

        Log.d("RefreshAction", "=== REFRESH ACTION TRIGGERED ===")
        Log.d("RefreshAction", "🎯 GlanceId: $glanceId")
        Log.d("RefreshAction", "🏷️ Widget Type: $widgetType")

        val eventName = when(widgetType) {
            WidgetType.APP_WIDGET -> "EVENT_WIDGET_REFRESH_BUTTON"
            WidgetType.KEYGUARD_WIDGET -> "EVENT_COVER_REFRESH_BUTTON"
        }

        // Log the event of button clicked.
        AnalyticsLogger.logEvent(eventName, context)

        // Debounce: Prevent rapid successive clicks (within 1 second)
        val currentTime = System.currentTimeMillis()
        // Example: last refresh at 10,000 ms and a tap at 10,500 ms gives 500, which is under
        // 1000, so the tap is ignored. A stored 0 lets the first tap through.
        val timeSinceLastRefresh = currentTime - lastRefreshTime
        Log.d("RefreshAction", "⏱️ Time since last refresh: ${timeSinceLastRefresh}ms")

        if (timeSinceLastRefresh < 1000) {
            Log.d("RefreshAction", "🚫 Debouncing: Ignoring click, too soon after last refresh")
            return
        }
        // Only accepted taps move the window; ignored taps never extend it.
        lastRefreshTime = currentTime

        val prefs = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
        val refreshingKey = WidgetRefreshKeys.refreshingKey(widgetType)

        // A missing flag counts as not refreshing.
        val isCurrentlyRefreshing = prefs[refreshingKey] ?: false
        Log.d("RefreshAction", "📊 Current refreshing state for $widgetType: $isCurrentlyRefreshing")
        Log.d("RefreshAction", "📋 All preferences keys: ${prefs.asMap().keys}")
        Log.d("RefreshAction", "📋 All preferences values: ${prefs.asMap()}")

        if (isCurrentlyRefreshing) {
            Log.d("RefreshAction", "⚠️ Already refreshing, ignoring click")
            return
        }

        // Key used to check if this widget is already being force-stopped to prevent infinite loops
        val forceStopKey = "${glanceId}_$widgetType"
        val generation = refreshGenerations.merge(forceStopKey, 1L) { a, b -> a + b }

        // Start a timeout handler to reset state if refresh takes too long (e.g., 30 seconds)
        CoroutineScope(Dispatchers.Default).launch {
            // This coroutine is not bound to onAction and outlives it. It clears the flag only if
            // it is still true after 30 s.
            kotlinx.coroutines.delay(30000) // 30 second timeout

            if (refreshGenerations[forceStopKey] != generation) {
                return@launch
            }

            // Check if this widget is already being force-stopped
            if (forceStoppingWidgets.contains(forceStopKey)) {
                Log.w("RefreshAction", "⚠️ Already force stopping $forceStopKey, skipping to prevent infinite loop")
                return@launch
            }

            val currentPrefs = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
            val stillRefreshing = currentPrefs[refreshingKey] ?: false
            if (stillRefreshing) {
                Log.e("RefreshAction", "Refresh took too long, forcing stop for $widgetType")
                if (!forceStoppingWidgets.add(forceStopKey)) {
                    return@launch
                }

                // Force reset the state
                updateAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId) { currentPrefs ->
                    currentPrefs.toMutablePreferences().apply {
                        set(refreshingKey, false)
                    }
                }
                // Trigger a final update to reflect the cleared state
                when(widgetType) {
                    // Redraws so the widget shows the cleared flag.
                    WidgetType.APP_WIDGET -> AppWidget().update(context, glanceId)
                    WidgetType.KEYGUARD_WIDGET -> KeyguardWidget().update(context, glanceId)
                }

                // Remove from forceStoppingWidgets after a delay to allow normal operation to resume
                CoroutineScope(Dispatchers.Default).launch {
                    kotlinx.coroutines.delay(5000) // 5 second cooldown
                    forceStoppingWidgets.remove(forceStopKey)
                    Log.d("RefreshAction", "🔄 Removed $forceStopKey from force stopping set")
                }
            }
        }

        Log.d("Jenis Widget", "${widgetType}")
        // The timeout was launched before this call, so it runs even if the update suspends for
        // long.
        PrayerTimeUtility.startWidgetRefresh(context, glanceId, widgetType)

        // Reset the debounce timer after a short cooldown
        CoroutineScope(Dispatchers.Default).launch {
            kotlinx.coroutines.delay(2000) // 2 second cooldown
            // Zeroing lets the next tap pass the time check, leaving the stored refreshing flag as
            // the only guard.
            lastRefreshTime = 0
            Log.d("RefreshAction", "🔄 Debounce timer reset")
        }
    }
}
