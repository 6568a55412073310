/*
 * Turns each incoming Firebase Cloud Messaging push into a local notification. onMessageReceived
 * logs the notification and data payloads, then hands both to showNotification. showNotification
 * takes title, body and image from the notification payload when present, otherwise from data
 * keys, filling fixed default texts when they are empty. Tapping opens MainActivity with a
 * click_action extra; dismissing broadcasts to OnDismissNotificationReceiver. getBitmapfromUrl
 * downloads the image synchronously, blocking the thread that handles the message.
 */
package com.samsung.msci.aceh.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.receiver.OnDismissNotificationReceiver;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class FCMService extends FirebaseMessagingService {

    /**
     * Used both to create the channel and to build the notification, so both refer to the same
     * channel.
     */
    public static final String CHANNEL_ID = "";
    public static final String CHANNEL_NAME = "Salaam Notification Channel";

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d("FCM", "---##onNewToken::Refreshed token received");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "---##onMessageReceived::From: " + remoteMessage.getFrom());

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        // Check if message contains a notification payload.
        if (notification != null) {
            Log.d("FCM", "---##onMessageReceived::Message Notification Body: {title=" + remoteMessage.getNotification().getTitle() +
                    "body=" + remoteMessage.getNotification().getBody() +
                    "imageUrl=" + remoteMessage.getNotification().getImageUrl() + "}");
        }

        // Check if message contains a data payload.
        if (data.size() > 0) {
            Log.d("FCM", "---##onMessageReceived::Message data payload: " + data.toString());
        }

        // Runs even when both payloads are empty; the defaults in showNotification then supply
        // title and body.
        showNotification(notification, data);
    }

    private void showNotification(RemoteMessage.Notification remoteNotification, Map<String, String> data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating one with an existing id keeps that channel, so
        // repeating the call for each message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        String title = "Jangan lengah, Covid-19 masih ada di sekitar kita.";
        String body = "Ayo aktifkan widget Samsung C-Safe di smartphone-mu!";
        Uri imageUrl = null;

        // When a notification payload exists, its title, body and image win, and data title/body
        // are ignored.
        if (remoteNotification != null) {
            title = remoteNotification.getTitle();
            body = remoteNotification.getBody();
            imageUrl = remoteNotification.getImageUrl();

            if (TextUtils.isEmpty(title))
                title = "Jangan lengah, Covid-19 masih ada di sekitar kita.";
            if (TextUtils.isEmpty(body))
                body = "Ayo aktifkan widget Samsung C-Safe di smartphone-mu!";
            if (imageUrl == null)
                imageUrl = null;
        } else {
            // Data-only messages never set an image, so they always fall through to the big-text
            // style.
            title = data.get("title");
            body = data.get("body");

            if (TextUtils.isEmpty(title))
                title = "Jangan lengah, Covid-19 masih ada di sekitar kita.";
            if (!TextUtils.isEmpty(body))
                imageUrl = null;
            else
                body = "Ayo aktifkan widget Samsung C-Safe di smartphone-mu!";
        }

        // click_action is always read from data, even when a notification payload exists; when it
        // is missing or empty, a fixed URL is used instead.
        String clickAction = data.get("click_action");
        if (TextUtils.isEmpty(clickAction)) {
            clickAction = "https://app-host.example/open/";
        }

        Bundle bundle = new Bundle();
        bundle.putString("click_action", clickAction);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClassName("com.samsung.msci.aceh", "com.samsung.msci.aceh.view.MainActivity");
        // Starts MainActivity in a fresh task, clearing any activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The notification id is also the request code, so each notification keeps its own
        // PendingIntent and click_action.
        int notificationId = new Random().nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Every notification shares request code 0 and an identical extra-free intent, so one
        // dismiss PendingIntent serves them all.
        PendingIntent actionIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, OnDismissNotificationReceiver.class), PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon_salaam)
                .setColor(getColor(R.color.softgreen))
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(actionIntent)
                .setAutoCancel(true);

        // The image URL is downloaded twice, once for the large icon and once for the big picture.
        // A failed download yields a null bitmap. bigLargeIcon(null) hides the large icon while
        // the notification is expanded.
        if (imageUrl != null) {
            notificationBuilder.setLargeIcon(getBitmapfromUrl(imageUrl.toString()))
                    .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(getBitmapfromUrl(imageUrl.toString()))
                                    .bigLargeIcon(null)
                    );
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }

        Notification notification = notificationBuilder.build();
        // The same random value serves as notification id and content request code, so a later
        // collision would replace the earlier notification.
        notificationManager.notify(notificationId, notification);

        AnalyticUtility.logAnalytics("NOTIFICATION_RECEIVED", null, FCMService.this);
    }

    /**
     * Fetches and decodes an image over HTTP on the calling thread. Any exception, such as a
     * malformed URL or a network failure, is logged and yields null. decodeStream also returns
     * null for data it cannot decode.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        InputStream inputStream = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Log.e("FCM", "---##getBitmapfromUrl::Error in getting notification image: " + e.getLocalizedMessage());
            return null;
        } finally {
            // The stream is closed on both success and failure; an error while closing is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // No-op
                }
            }
        }

    }
}
