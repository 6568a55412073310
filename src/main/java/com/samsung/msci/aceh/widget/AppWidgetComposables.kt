/*
 * Supplies the composable lambdas that the widgets hand to Glance, as a static preview and as live
 * content for each widget type. The live content reads a boolean refreshing flag from the widget's
 * Glance preferences state, under a key chosen by widget type. It then passes that flag to
 * Content4x2 for the app widget or to Content4x4 for the keyguard widget. The lambdas are private
 * vars, and callers read them only through the getters, as KeyguardWidget does in provideGlance
 * and providePreview.
 */
package com.samsung.msci.aceh.widget

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.currentState
import androidx.glance.layout.fillMaxSize
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.widget.state.WidgetType
import widgetstate.WidgetRefreshKeys
import app.widget.Content4x2
import app.widget.Content4x4

object AppWidgetComposables {
    /**
     * The preview reads no state: it draws the salaam2x4 drawable stretched over the whole widget
     * area.
     */
    private var widgetPreview: @Composable () -> Unit = {
        // DEBUG: Log widget preview content provision
        Log.d("widgetpreview", "=== WIDGET PREVIEW START ===")
        Log.d("widgetpreview", "providePreview called for 4x2 widget")
        Log.d("widgetpreview", "Using static data for 4x2 widget preview")

        val painter = ImageProvider(R.drawable.salaam2x4)

        // Background image
        Image(
            provider = painter,
            contentDescription = "Preview Salaam 2x4",
            modifier = GlanceModifier.fillMaxSize() // Fill the entire widget
        )
    }

    fun getWidgetPreview() : @Composable () -> Unit {
        return widgetPreview
    }

    /**
     * currentState only resolves inside a composition started by provideContent, so this lambda
     * must run there. A missing APP_WIDGET refreshing key counts as false, so the widget shows its
     * not-refreshing content until a value is stored.
     */
    private var widgetContent: @Composable () -> Unit = {
        // Read state directly from GlanceState in composable context
        val preferences = currentState<Preferences>()
        val isPlaying = preferences[WidgetRefreshKeys.refreshingKey(WidgetType.APP_WIDGET)] ?: false

        Content4x2(isPlaying)
    }

    fun getWidgetContent() : @Composable () -> Unit {
        return widgetContent
    }

    /**
     * The body only writes log lines and emits no UI element, so a preview built from it has no
     * content.
     */
    private var keyguardPreview: @Composable () -> Unit = {
        // DEBUG: Log keyguard widget preview content provision
        Log.d("widgetpreview", "=== KEYGUARD WIDGET PREVIEW START ===")
        Log.d("widgetpreview", "providePreview called for 4x4 keyguard widget")
        Log.d("widgetpreview", "Using static data for 4x4 keyguard widget preview")
    }

    fun getKeyguardPreview() : @Composable () -> Unit {
        return keyguardPreview
    }

    /**
     * This uses the same lookup as widgetContent but under the KEYGUARD_WIDGET key, so the two
     * widget types keep separate flags. It also logs the whole preferences map and the timestamps
     * around Content4x4.
     */
    private var keyguardContent: @Composable () -> Unit = {
        // Read state directly from GlanceState in composable context
        val preferences = currentState<Preferences>()
        val isRefreshing = preferences[WidgetRefreshKeys.refreshingKey(WidgetType.KEYGUARD_WIDGET)] ?: false
        
        Log.d("SWIDGET", "📊 Keyguard refreshing state: $isRefreshing")
        val allPrefs = preferences.asMap()
        Log.d("SWIDGET", "📋 All preferences keys: ${allPrefs.keys}")
        Log.d("SWIDGET", "📋 All preferences values: ${allPrefs}")

        // Keyguard widget always uses 4x4 size (no parameter needed)
        Log.d("SWIDGET", "Content provision started at ${System.currentTimeMillis()}")
        Content4x4(isRefreshing)
        Log.d("SWIDGET", "Content provision completed at ${System.currentTimeMillis()}")
    }

    fun getKeyguardContent() : @Composable () -> Unit {
        return keyguardContent
    }
}
