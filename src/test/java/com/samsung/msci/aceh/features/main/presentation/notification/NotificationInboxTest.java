package com.samsung.msci.aceh.features.main.presentation.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.database.NotificationDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.common.util.CommonPrefs;
import dao.NotificationDao;
import model.Notification2;
import stubs.StubServer;

/** The inbox: rows of the Room table notifications, and one opened in the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInboxTest {

    private StubServer server;
    private Application app;
    private NotificationDao dao;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
        NotificationDatabase db = NotificationDatabase.getDatabase(app);
        db.clearAllTables();
        dao = db.getNotificationDao();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void detailLoadsThePageAndMarksTheRowRead() {
        dao.insertAll(Arrays.asList(
                new Notification2(2, "Jadwal sholat", 1719900000000L, "https://cdn.service.example/1.0/notification/2.html")));

        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent(app, NotificationDetailActivity.class).putExtra("id", 2L)).setup().get();

        WebView page = detail.findViewById(R.id.wv_notification_detail);
        assertEquals(server.origin() + "/cdn.service.example/1.0/notification/2.html",
                shadowOf(page).getLastLoadedUrl());
        assertEquals("Jadwal sholat", detail.getSupportActionBar().getTitle());
        assertTrue(dao.getById(2).isRead());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_error).getVisibility());

        // a row that is gone: the error panel instead of a page
        NotificationDetailActivity missing = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent(app, NotificationDetailActivity.class).putExtra("id", 99L)).setup().get();
        assertEquals(View.VISIBLE, missing.findViewById(R.id.ll_error).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.pi_loading).getVisibility());
        assertNull(shadowOf((WebView) missing.findViewById(R.id.wv_notification_detail)).getLastLoadedUrl());
    }
}
