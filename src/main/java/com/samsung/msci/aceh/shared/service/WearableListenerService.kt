/*
 * Handles messages from a paired wearable according to their path. A sync request gets back the
 * default prayer times, the last location and the Hijri adjustment. Any path starting with
 * /analytics is forwarded as an analytics event.
 */
package com.samsung.msci.aceh.shared.service

import app.analytics.AnalyticsLogger
import android.util.Log
import com.google.android.gms.wearable.MessageEvent
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import app.common.util.WearableSender

class WearableListenerService : com.google.android.gms.wearable.WearableListenerService() {

    override fun onMessageReceived(event: MessageEvent) {

        val path = event.path
        Log.e("WEARABLE", "onMessageReceived: $path")

        // The two checks are independent, not else-if. Only the prayer times go to the requesting
        // node; the other two sends are made without a node id.
        if (path == "/prayertime/sync") {
            WearableSender.sendDefaultPrayerTimesTo(this, event.sourceNodeId)
            WearableSender.sendLastLocation(this)
            WearableSender.sendIntValue(this,
                PrayerTimeUtility.getHijriAdjustment(this),
                "hijri_adjustment")
        }

        if (path.startsWith("/analytics")) {
            // Removes every occurrence of "/analytics/". For example, "/analytics/open" becomes
            // "open", while "/analyticsX" passes startsWith and is logged unchanged.
            val event_ = path.replace("/analytics/", "")
            Log.e("WEARABLE", "Analytics: $event_")
            AnalyticsLogger.logEvent(event_, this)
        }
    }
}
