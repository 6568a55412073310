/*
 * Drives FCMService directly with two push messages and checks what NotificationManager holds
 * after each. Before each test a local StubServer is started and its origin is stored under
 * SP_KEY_SERVER_ORIGIN, and the server is stopped after the test. The first message carries a
 * notification payload with an image. The test expects a big-picture notification whose tap opens
 * MainActivity with the message's click_action and whose dismissal fires
 * OnDismissNotificationReceiver. The second message is data-only and is expected to replace that
 * notification with a big-text one carrying a default click_action.
 */
package com.samsung.msci.aceh.shared.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.samsung.msci.aceh.shared.receiver.OnDismissNotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/** A push message from FCM: the notification it posts, its tap and its dismissal. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The origin stored next is read from the started server, so start() has to come before
        // the preference write.
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
    }

    @After
    public void tearDown() {
        // Runs even when an assertion failed, so the next test's start() gets a fresh server.
        server.stop();
    }

    @Test
    public void pushPostsNotificationThatOpensMainAndReportsDismissal() throws Exception {
        // setupService runs the service's create lifecycle, so onMessageReceived can be called on
        // the test thread without a real FCM delivery.
        FCMService service = Robolectric.setupService(FCMService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // notification payload with an image: big picture
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Waktu sholat")
                .addData("gcm.n.body", "Jadwal baru tersedia")
                .addData("gcm.n.image", "https://cdn.service.example/1.0/push/banner.png")
                .addData("click_action", "https://links.example/open/quran")
                .build());
        // getNotification(0) looks up the notification posted with id 0 and no tag. The same
        // lookup after the data-only message means both messages are expected to post under id 0,
        // the second replacing the first.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Waktu sholat", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Jadwal baru tersedia", shown.extras.getString(Notification.EXTRA_TEXT));
        // EXTRA_TEMPLATE holds the style's class name, so this checks that an image in the payload
        // selects BigPictureStyle.
        assertEquals("android.app.Notification$BigPictureStyle", shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull("image fetched", shown.extras.get(Notification.EXTRA_PICTURE));

        // The shadow returns the Intent the PendingIntent was built from, so its target and extras
        // can be read without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.samsung.msci.aceh.features.main.presentation.main.MainActivity",
                tap.getComponent().getClassName());
        assertEquals("https://links.example/open/quran", tap.getStringExtra("click_action"));

        Intent dismiss = shadowOf(shown.deleteIntent).getSavedIntent();
        assertEquals(OnDismissNotificationReceiver.class.getName(), dismiss.getComponent().getClassName());
        // Unlike the tap, the delete intent is really sent. The broadcast is queued on the main
        // looper, so idle() must run before the log check or the receiver would not have run yet.
        shown.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's only effect this test can see is its log line under the FCM tag.
        assertTrue(ShadowLog.getLogsForTag("FCM").stream()
                .anyMatch(l -> l.msg.contains("OnDismissNotificationReceiver::onReceive")));

        // data-only message: title and body from the data, the default link, long text style
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Pengingat")
                .addData("body", "Jangan lupa membaca Al-Quran hari ini")
                .build());
        // No image and no click_action this time, so the style falls back to BigTextStyle and the
        // link to the service's default.
        shown = shadowOf(manager).getNotification(0);
        assertEquals("Pengingat", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("android.app.Notification$BigTextStyle", shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("https://links.example/open/",
                shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("click_action"));
    }
}
