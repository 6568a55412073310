/*
 * Fetches notifications from the server and reports to a screen through a Handler.
 * refreshNotifications posts message 1 and starts a fetch, and a response that NotificationHelper
 * saves leads sendStatusMessage to post message 0. Each request carries the last-fetched timestamp
 * kept in CommonPrefs, passed through CommonUtility.serverUrl. The fetch calls requireContext, so
 * the fragment must be attached when it starts.
 */
package app.prayer.ui

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.common.util.CommonPrefs
import app.common.util.CommonUtility
import com.android.volley.VolleyError
import com.samsung.msci.aceh.features.main.presentation.notification.NotificationsFragment
import com.samsung.msci.aceh.features.prayertime.data.utils.NetworkHelper
import com.samsung.msci.aceh.features.prayertime.data.utils.NotificationHelper

class NotificationLoader(
    var handler: Handler?,
    private val fragment: NotificationsFragment,
    private val activity: FragmentActivity
) {
    /**
     * Read once at construction; if the fragment had no context then, every successful response is
     * dropped.
     */
    private val context: Context? = fragment.context

    /** Set by release(): the handler is let go once it has been given the saved status. */
    private var released = false

    fun fetchNotifications() {
        val fetchCallback: NetworkHelper.JsonCallback = object : NetworkHelper.JsonCallback {
            override fun onSuccess(jsonResponse: String) {
                if (context == null) return
                // Only a save that returns true sends message 0; failures are just logged, so no
                // message 0 follows an error.
                if (NotificationHelper.saveNotifications(context, jsonResponse)) {
                    sendStatusMessage()
                }
            }

            override fun onError(error: VolleyError) {
                Log.e("NOTIF", "Failed to fetch notifications: $error")
            }
        }

        val lastFetchedTimestamp: Long =
            CommonPrefs.getLong2(fragment.requireContext(),"SP_KEY_LAST_FETCHED_NOTIFICATION")
        val url =
            CommonUtility.serverUrl(fragment.requireContext(), String.format("https://api.service.example/1.4/notification?timestamp=%s", lastFetchedTimestamp))

        NetworkHelper.getInstance().fetchJsonAsync(fragment.requireContext(), url, fetchCallback)
    }

    fun refreshNotifications() {
        val m: Message = Message()
        m.what = 1
        if (handler != null) {
            handler?.sendMessage(m)
        }

        fetchNotifications()
    }

    fun sendStatusMessage() {
        val m: Message = Message()
        m.what = 0
        if (handler != null) {
            handler?.sendMessage(m)
        }
        // After release(), the first status message sent clears the handler, and later messages go
        // nowhere.
        if (released) handler = null
    }

    /**
     * Lets the handler go once the fetch under way has answered, so that answer still reaches
     * the screen.
     */
    fun release() {
        released = true
    }
}
