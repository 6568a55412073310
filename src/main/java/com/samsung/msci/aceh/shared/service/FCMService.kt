/*
 * Turns incoming Firebase Cloud Messaging messages into one system notification and registers
 * refreshed tokens. onMessageReceived logs the message, then passes its notification part and data
 * map to showNotification. showNotification takes the title and body from the notification part
 * when present, otherwise from the data map, and falls back to fixed defaults. Tapping the
 * notification opens the main activity with a click_action extra. An image URL, when given, is
 * fetched by downloadBitmap on the calling thread before the notification is posted. onNewToken
 * hands every new token to DeviceRegistrar.
 */
package com.samsung.msci.aceh.shared.service

import app.analytics.AnalyticsLogger
import android.app.ActivityOptions
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.shared.receiver.OnDismissNotificationReceiver
import app.main.DeviceRegistrar
import app.common.util.CommonUtility
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class FCMService : FirebaseMessagingService() {

    private fun showNotification(notification: RemoteMessage.Notification?, payload: Map<String, String>) {

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // to display the notification in OREO, notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id here must match the one passed to the builder below, or the
            // notification targets a channel that was never created. Android treats creating an
            // existing id as an update, so doing this on every message does not add channels.
            val channel = NotificationChannel(
                "",
                "Salaam Notification Channel", NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        // These defaults survive only when neither source supplies non-empty text.
        var title = "Jangan lengah, Covid-19 masih ada di sekitar kita."
        var body = "Ayo aktifkan widget Contoso C-Safe di smartphone-mu!"
        var imageUrl: Uri? = null

        // Collect notification values
        if (notification != null) {
            // A null or empty field falls back to the default. For example, a title of "" fails
            // the takeUnless check, becomes null, and the default title is kept.
            title = notification.title.takeUnless { TextUtils.isEmpty(it) } ?: title // graceful fallback to default value
            body = notification.body.takeUnless { TextUtils.isEmpty(it) } ?: body // graceful fallback to default value
            // Only the notification part can carry an image, so data-only messages always get the
            // text style.
            imageUrl = notification.imageUrl ?: null
        } else {
            // In data-only messages the !! below is reached only when TextUtils.isEmpty returned
            // false, which implies the value is non-null.
            val payloadTitle = payload["title"]
            val payloadBody = payload["body"]

            title = if (TextUtils.isEmpty(payloadTitle)) title else payloadTitle!!
            body = if (TextUtils.isEmpty(payloadBody)) body else payloadBody!!
        }

        // click_action is read from the data map whichever branch supplied the text. A missing or
        // empty value is replaced by the fixed fallback address.
        var clickAction = payload["click_action"]
        if (TextUtils.isEmpty(clickAction)) clickAction = "https://links.example/open/"

        val messageBundle = Bundle()
        messageBundle.putString("click_action", clickAction)

        val intent = Intent()
        intent.putExtras(messageBundle)
        // Targets the activity by explicit component name. NEW_TASK together with CLEAR_TASK means
        // a tap discards the app's existing task and starts a fresh MainActivity.
        intent.setClassName("com.samsung.msci.aceh", "com.samsung.msci.aceh.features.main.presentation.main.MainActivity")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent. A newer message's click_action therefore overwrites the extras of the one
        // still shown.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE, createBackgroundStartOptions()
        )

        // Fires OnDismissNotificationReceiver when the user swipes the notification away.
        val pendingIntentOnDismiss = PendingIntent.getBroadcast(
            this,
            0,
            Intent(this, OnDismissNotificationReceiver::class.java),
            PendingIntent.FLAG_MUTABLE
        )

        // styling
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, "")
            .setSmallIcon(R.drawable.ic_salaam)
            .setColor(getColor(R.color.softgreen))
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent)
            .setDeleteIntent(pendingIntentOnDismiss)
            .setAutoCancel(true)

        // Without an image, BigTextStyle lets the full body show when the notification is
        // expanded.
        if (imageUrl == null) {
            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
        } else {
            // downloadBitmap is called once for the large icon and once for the big picture. If it
            // returns null, the notification posts without that image. bigLargeIcon(null) hides
            // the large icon in the expanded view.
            notificationBuilder
                .setLargeIcon(downloadBitmap(imageUrl.toString()))
                .setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(downloadBitmap(imageUrl.toString())).bigLargeIcon(
                            null as Bitmap?
                        )
                )
        }

        val notification = notificationBuilder.build()
        // The fixed id means each new message replaces the previous notification instead of
        // stacking beside it.
        notificationManager.notify(0, notification)

        AnalyticsLogger.logEvent("NOTIFICATION_RECEIVED", this)
    }

    /**
     * Every received message ends in a notification, including one with neither a notification
     * part nor data, which shows the default texts.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("FCM", "---##onMessageReceived::From: " + remoteMessage.from)

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(
                "FCM",
                "---##onMessageReceived::Message Notification Body: {"
                        + "title=" + remoteMessage.notification!!.title
                        + "body=" + remoteMessage.notification!!.body
                        + "imageUrl=" + remoteMessage.notification!!.imageUrl
                        + "}",
            )
        }

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("FCM", "---##onMessageReceived::Message data payload: " + remoteMessage.data)
        }

        showNotification(
            remoteMessage.notification,
            remoteMessage.data
        )

    }

    override fun onNewToken(token: String) {
        Log.d("FCM", "---##onNewToken::Refreshed token received")
        // A new registrar is created for each refreshed token.
        DeviceRegistrar(applicationContext)
            .registerDevice(token)
    }

    /**
     * Blocks the calling thread on the network. The address is first passed through
     * CommonUtility.serverUrl. Any exception is logged and leaves the result null, and
     * decodeStream also yields null for data it cannot decode.
     */
    fun downloadBitmap(imageUrl: String): Bitmap? {
        var bitmap: Bitmap? = null
        var `in`: InputStream? = null

        try {
            val url = URL(CommonUtility.serverUrl(this, imageUrl))
            val connection = url.openConnection() as HttpURLConnection

            connection.doInput = true
            connection.connect()
            `in` = connection.inputStream

            bitmap = BitmapFactory.decodeStream(`in`)
        } catch (e: Exception) {
            Log.e(
                "FCM",
                "---##getBitmapfromUrl::Error in getting notification image: " + e.localizedMessage,
            )
        } finally {
            // Errors while closing are ignored so they cannot replace the bitmap already decoded.
            try {
                // Close the input stream
                `in`?.close()
            } catch (e: IOException) {
            }
        }

        return bitmap
    }

    /**
     * On API 34 and later, returns options that set the background activity start mode for the
     * creator of the PendingIntent. Below 34 it returns null, leaving the platform default in
     * place.
     */
    private fun createBackgroundStartOptions(): android.os.Bundle? {
        val options = ActivityOptions.makeBasic()
        when {
            Build.VERSION.SDK_INT >= 36 -> {
                options.setPendingIntentCreatorBackgroundActivityStartMode(3)
                return options.toBundle()
            }
            Build.VERSION.SDK_INT >= 34 -> {
                options.setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                return options.toBundle()
            }
            else -> return null
        }
    }
}
