/*
 * Tests the notification inbox against a local StubServer and the Room notification table. Opening
 * the inbox on an empty table fetches the server list into the table and shows it. Later opens
 * list the stored rows newest first, with an unread dot. The sholat tab of MainActivity fetches
 * the same list, badges its menu icon and opens the inbox. The detail screen loads a row's page
 * through the server origin and marks the row read. waitFor lets background network answers reach
 * the paused main looper.
 */
package com.samsung.msci.aceh.features.main.presentation.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.database.NotificationDatabase;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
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
        // Emptied in each setUp so rows from an earlier test never reach this one; the first test
        // needs an empty table for its fetch.
        db.clearAllTables();
        // The DAO is read back directly by the tests to check what the screens stored and changed.
        dao = db.getNotificationDao();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void inboxFetchesIntoTheTableAndListsRowsNewestFirst() throws Exception {
        // one open on an empty table: the loader fetches the server's list and the open screen shows it
        NotificationActivity first = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The card appears only after Volley's answer is delivered on another thread, so this
        // polls instead of idling once.
        waitFor(() -> first.findViewById(R.id.cv_notification).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, first.findViewById(R.id.cl_empty_state).getVisibility());
        // Three rows come from the stub server's list.
        assertEquals(3, ((ListView) first.findViewById(R.id.lv_notifications)).getAdapter().getCount());
        assertNull("deleted on the server", dao.getById(4));
        // The loader records a last-fetch time under this key; the test pins the exact value it
        // stores.
        assertEquals(1720100000000L, CommonPrefs.getInstance().getLong(app, "SP_KEY_LAST_FETCHED_NOTIFICATION"));

        // one read; the next open lists the rows newest first, unread ones with a dot
        Notification2 read = dao.getById(2);
        // Marking row 2 read in the table is what takes its dot away below.
        read.setRead(true);
        dao.update(read);
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // A single idle is enough here because the rows are already in the table.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = inbox.findViewById(R.id.lv_notifications);
        ListAdapter rows = list.getAdapter();
        // Item ids are the notification ids, so the order 3, 2, 1 means the newest comes first.
        assertEquals(Arrays.asList(3L, 2L, 1L),
                Arrays.asList(rows.getItemId(0), rows.getItemId(1), rows.getItemId(2)));
        View newest = rows.getView(0, null, list);
        assertEquals("Fitur baru: kiblat", ((TextView) newest.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_notification_unread_indicator).getVisibility());
        // Row 1 holds id 2, which was marked read, so its dot is hidden.
        assertEquals(View.GONE, rows.getView(1, null, list).findViewById(R.id.iv_notification_unread_indicator).getVisibility());

        // Clicking the row's root starts the detail screen with the row id as a long extra.
        newest.findViewById(R.id.root).performClick();
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), open.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing extra fails here instead of passing.
        assertEquals(3L, open.getLongExtra("id", 0));
    }

    @Test
    public void sholatTabFetchesShowsBadgeAndOpensInbox() throws Exception {
        // MainActivity is opened directly, skipping the splash that sets the base URLs, so they
        // are set here.
        CommonUtility.initBaseUrls(app);
        // The prefs below put the sholat tab in the state of a user past its disclosure and first
        // use, with a manual location set in Banda Aceh.
        CommonPrefs.getInstance().putBoolean(app, "SHOLAT_DISCLOSURE", true);
        PrefsUtils prefs = PrefsUtils.getInstance();
        prefs.putString2(app, "first_time_use", "N");
        prefs.putString2(app, "first_time_use_v3", "N");
        prefs.putBoolean2(app, "is_manual_location", true);
        prefs.putString2(app, "last_location_lat", "5.5483");
        prefs.putString2(app, "last_location_long", "95.3238");
        prefs.putString2(app, "last_city", "Banda Aceh");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the tab's fetch has stored the three server rows.
        waitFor(() -> dao.getAll().size() == 3);
        // Rebuilds the options menu so the icon reflects the stored rows; the 100 ms idle lets
        // that rebuild run.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The badge is drawn into a bitmap, so a BitmapDrawable icon shows it was applied.
        assertTrue("badge drawn on the icon",
                shadowOf(main).getOptionsMenu().findItem(R.id.action_notification).getIcon() instanceof BitmapDrawable);

        shadowOf(main).clickMenuItem(R.id.action_notification);
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailLoadsThePageAndMarksTheRowRead() {
        // One row is inserted directly, with no server fetch, for the detail screen to open.
        dao.insertAll(Arrays.asList(
                new Notification2(2, "Jadwal sholat", 1719900000000L, "https://cdn.service.example/1.0/notification/2.html")));

        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent(app, NotificationDetailActivity.class).putExtra("id", 2L)).setup().get();

        WebView page = detail.findViewById(R.id.wv_notification_detail);
        assertEquals(server.origin() + "/cdn.service.example/1.0/notification/2.html",
                shadowOf(page).getLastLoadedUrl());
        // The row title becomes the action bar title.
        assertEquals("Jadwal sholat", detail.getSupportActionBar().getTitle());
        // Opening the detail marks the row read in the table.
        assertTrue(dao.getById(2).isRead());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_error).getVisibility());

        // a row that is gone: the error panel instead of a page
        NotificationDetailActivity missing = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent(app, NotificationDetailActivity.class).putExtra("id", 99L)).setup().get();
        // No row has id 99, so the error panel shows and the loading indicator is hidden.
        assertEquals(View.VISIBLE, missing.findViewById(R.id.ll_error).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.pi_loading).getVisibility());
        // Nothing is loaded into the web view for a missing row.
        assertNull(shadowOf((WebView) missing.findViewById(R.id.wv_notification_detail)).getLastLoadedUrl());
    }

    /** Lets Volley's answer reach the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Fails the test with this message once the deadline has passed.
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            // The short sleep gives network threads time to post their answer; the idle then runs
            // it on the paused main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
