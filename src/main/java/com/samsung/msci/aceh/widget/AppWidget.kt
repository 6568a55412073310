/*
 * Defines a Glance home-screen widget whose live content and picker preview both come from
 * AppWidgetComposables. Two static helpers run from outside: setWidgetPreviews publishes generated
 * previews for the receiver, and update re-renders every placed instance.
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

class AppWidget : GlanceAppWidget() {

    companion object {
        fun setWidgetPreviews(context: Context) {
            Log.d("widgetpreview", "=== setWidgetPreviews CALLED ===")
            Log.d("widgetpreview", "Setting previews for AppWidget from MainApplication")
            
            // Generated previews need API 35, so older devices return before any manager is
            // created.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                Log.d("widgetpreview", "SDK version too low, skipping setWidgetPreviews")
                return
            }
            
            val receiverClass = AppWidgetReceiver::class.java
            val manager = GlanceAppWidgetManager(context)
            
            // runBlocking waits for the launched child, so the caller blocks until the request
            // finishes or fails.
            runBlocking {
                launch {
                    // Any exception is logged and swallowed, so a failure never reaches the
                    // caller.
                    try {
                        Log.d("widgetpreview", "Calling setWidgetPreviews for ${receiverClass}")
                        val result = manager.setWidgetPreviews(receiverClass.kotlin)
                        // A result of 1 means the request was rate limited
                        if (result == 1) {
                            Log.w("widgetpreview", "setWidgetPreviews RATE LIMITED for ${receiverClass}")
                        } else {
                            Log.d("widgetpreview", "setWidgetPreviews SUCCESS for ${receiverClass}")
                        }
                    } catch (e: Exception) {
                        Log.e("widgetpreview", "Error in setWidgetPreviews", e)
                    }
                }
            }
        }
        
        fun update(context: Context) {
            // Fire-and-forget: update returns at once, the job is tied to no lifecycle and its
            // errors are not reported. A fresh AppWidget works because updateAll targets all
            // placed widgets of this class.
            CoroutineScope(Dispatchers.IO).launch {
                Log.d("SWIDGET", "updateAll app widgets")
                AppWidget().updateAll(context)
            }
        }
    }

    /**
     * The category is ignored, so every category gets the same preview.
     */
    override suspend fun providePreview(context: Context, widgetCategory: Int) {
        provideContent(AppWidgetComposables.getWidgetPreview())
    }

    /**
     * The id is only logged, so every instance shows the same content.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val startTime = System.currentTimeMillis()
        Log.d("SWIDGET", "=== PROVIDE GLANCE START ===")
        Log.d("SWIDGET", "GlanceId: $id")
        Log.d("SWIDGET", "Context: ${context.javaClass.simpleName}")
        Log.d("SWIDGET", "Thread: ${Thread.currentThread().name}")
        Log.d("SWIDGET", "Start time: $startTime")

        provideContent(AppWidgetComposables.getWidgetContent())
    }
}
