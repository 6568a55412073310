/*
 * Glance widget for the keyguard that hands Glance the keyguard content and preview lambdas from
 * AppWidgetComposables. The companion offers two entry points called from outside. update re-runs
 * provideGlance for every placed instance in the background. setWidgetPreviews publishes generated
 * previews for KeyguardWidgetReceiver, and only on API 35 or later.
 */
package com.samsung.msci.aceh.widget

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class KeyguardWidget : GlanceAppWidget() {

    companion object {

        fun update(context: Context) {
            // A new scope is made on each call and not kept, so update returns at once, and
            // callers can neither wait for nor cancel the refresh.
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch {
                Log.d("SWIDGET", "updateAll keyguard widgets")

                KeyguardWidget().updateAll(context)
            }
        }

        /**
         * Set widget previews for the KeyguardWidget
         */
        fun setWidgetPreviews(context: Context) {
            Log.d("widgetpreview", "=== setWidgetPreviews CALLED (KEYGUARD) ===")
            Log.d("widgetpreview", "Setting previews for KeyguardWidget from MainApplication")

            // Check if widget previews API is available
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                Log.d("widgetpreview", "SDK version too low, skipping setWidgetPreviews for keyguard")
                return
            }

            val widgetClass = KeyguardWidgetReceiver::class.java
            val appWidgetManager = GlanceAppWidgetManager(context)

            // runBlocking holds the calling thread until the launched child finishes, so the
            // previews are set before this returns. The catch keeps any exception from reaching
            // the caller.
            runBlocking {
                launch {
                    try {
                        Log.d("widgetpreview", "Calling setWidgetPreviews for keyguard ${widgetClass}")
                        val result = appWidgetManager.setWidgetPreviews(widgetClass.kotlin)
                        // Only a result of 1 is logged as rate limited, and every other value is
                        // logged as success.
                        if (result == 1) {
                            Log.w("widgetpreview", "setWidgetPreviews RATE LIMITED for keyguard ${widgetClass}")
                        } else {
                            Log.d("widgetpreview", "setWidgetPreviews SUCCESS for keyguard ${widgetClass}")
                        }
                    } catch (e: Exception) {
                        Log.e("widgetpreview", "Error in setWidgetPreviews for keyguard", e)
                    }
                }
            }
        }
    }

    override suspend fun provideGlance(context: Context, glanceId: GlanceId) {
        val startTime = System.currentTimeMillis()
        Log.d("SWIDGET", "=== PROVIDE GLANCE START (KEYGUARD) ===")
        Log.d("SWIDGET", "GlanceId: $glanceId")
        Log.d("SWIDGET", "Context: ${context.javaClass.simpleName}")
        Log.d("SWIDGET", "Thread: ${Thread.currentThread().name}")
        Log.d("SWIDGET", "Start time: $startTime")
        
        Log.d("SWIDGET", "🔍 Initializing state for Keyguard GlanceId: $glanceId")
        
        // provideContent suspends while the widget session runs, so the start time above marks
        // only the beginning.
        provideContent(AppWidgetComposables.getKeyguardContent())
    }

    override suspend fun providePreview(context: Context, widgetCategory: Int) {
        // widgetCategory is ignored, so every category gets the same preview lambda.
        provideContent(AppWidgetComposables.getKeyguardPreview())
    }
}
