/*
 * Drives the Hajj and Umrah guide screens in Robolectric against a local stub server. Each test
 * starts a fresh server, points the app's server-origin setting at it, installs a test WorkManager
 * with a synchronous executor and gives the active network Wi-Fi capabilities. Download work
 * therefore runs inline once the test driver marks its constraints met. The tests cover opening
 * the list from the main screen, downloading and unpacking a topic, cancelling and stopping the
 * worker with the notifications this posts, showing downloaded pages, search, and the product and
 * source links.
 */
package com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.hajj_umroh.data.worker.HajjDownloadWorker;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/** The Hajj and Umrah guide: topic list, download, cancel, notifications, reading, search, links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStorageSpace.class)
public class HajjUmrahTest {

    /**
     * Created in setUp and stopped in tearDown, so no test sees another test's server.
     */
    private StubServer server;
    private Application app;
    /**
     * Topic titles from resources. Topic index n counts from 1 and matches topics[n - 1]: row 0 is
     * topic 1, its work is "get_hajj_topic_1" and its files land under files/1.
     */
    private String[] topics;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
        // SynchronousExecutor runs work on the calling thread, so a released download has finished
        // before the test's next line.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Robolectric has no real network, so the active network is given Wi-Fi transport for any
        // connectivity check the app makes.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        topics = app.getResources().getStringArray(R.array.hajj_article_topics);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs every task queued on the paused main looper, such as posted adapter and view updates,
     * which would not run otherwise.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HajjUmrahActivity openList() {
        HajjUmrahActivity activity = Robolectric.buildActivity(HajjUmrahActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), HajjUmrahActivity.class)).setup().get();
        idle();
        return activity;
    }

    private static View row(HajjUmrahActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.hajj_umrah_topic_list);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // only works for visible rows after idle().
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The last entry is taken as the notification just posted; with no notification, get(-1)
        // throws.
        return all.get(all.size() - 1);
    }

    @Test
    public void mainScreenOpensTheTopicList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomNavigation().setSelectedItemId(R.id.hajj);
        // Selecting the Hajj navigation item starts the guide as a new activity, so the test reads
        // back the intent and builds the activity from it.
        Intent toHajj = shadowOf(main).getNextStartedActivity();
        assertEquals(HajjUmrahActivity.class.getName(), toHajj.getComponent().getClassName());

        HajjUmrahActivity hajj = Robolectric.buildActivity(HajjUmrahActivity.class, toHajj).setup().get();
        idle();
        RecyclerView list = hajj.findViewById(R.id.hajj_umrah_topic_list);
        assertEquals(topics.length, list.getAdapter().getItemCount());
        View first = row(hajj, 0);
        assertEquals(topics[0], ((TextView) first.findViewById(R.id.hajj_umrah_part)).getText().toString());
        // No topic is downloaded yet, so the first row shows its download icon.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_download).getVisibility());
        assertEquals(app.getString(R.string.main_left_menu_hajj),
                ((Toolbar) hajj.findViewById(R.id.custom_toolbar)).getTitle().toString());
    }

    @Test
    public void rowTapDownloadsTheTopicFromTheServer() throws Exception {
        HajjUmrahActivity hajj = openList();
        row(hajj, 0).performClick();
        // A tap on a row without files enqueues unique work named after its topic index; get()
        // blocks on the future, and the first WorkInfo is the one examined.
        WorkInfo queued = WorkManager.getInstance(app).getWorkInfosForUniqueWork("get_hajj_topic_1").get().get(0);
        // The work stays enqueued until the driver reports its constraints met; the download from
        // the stub server then runs inline and is unpacked.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(queued.getId());
        idle();

        // File.list() has no fixed order, hence the sort; the pages must end up in files/1 and the
        // downloaded 1.zip must be deleted.
        String[] pages = new File(app.getFilesDir(), "1").list();
        Arrays.sort(pages);
        assertArrayEquals(new String[]{"01.png", "02.png", "03.png"}, pages);
        assertFalse(new File(app.getFilesDir(), "1.zip").exists());
        // After completion the row's progress area is hidden.
        assertEquals(View.GONE, row(hajj, 0).findViewById(R.id.ll_download_info).getVisibility());

        Notification done = lastNotification();
        assertEquals(app.getString(R.string.hajj_download_succeeded_notification_description, topics[0]),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the success notification opens the detail screen for topic 1, not the list.
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(HajjArticleDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("extra_topic_index", -1));
    }

    @Test
    public void cancelStopsTheWorkAndRemovesPartialFiles() throws Exception {
        HajjUmrahActivity hajj = openList();
        // Row 1 is topic 2; its constraints are never met, so the work stays pending and the row
        // offers its cancel control.
        row(hajj, 1).performClick();
        idle();
        View cancel = row(hajj, 1).findViewById(R.id.cl_cancel_download);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        idle();
        // the finished work's record is pruned once the row has gone back to idle
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("get_hajj_topic_2").get().isEmpty());
        assertEquals(View.VISIBLE, row(hajj, 1).findViewById(R.id.iv_download).getVisibility());

        // a download stopped while running (the notification's cancel action) leaves nothing behind
        File partial = new File(app.getFilesDir(), "2.zip");
        // An empty files/2.zip and a files/2 directory are what a half-finished download of topic
        // 2 leaves; the worker is built directly with that topic's input.
        new FileOutputStream(partial).close();
        new File(app.getFilesDir(), "2").mkdir();
        HajjDownloadWorker worker = TestListenableWorkerBuilder.from(app, HajjDownloadWorker.class)
                .setInputData(new Data.Builder().putInt("topic_index", 2).putString("topic_name", topics[1]).build())
                .build();
        // Stopping with the app-cancel reason must delete both paths and post the canceled
        // notification naming the topic.
        worker.stop(WorkInfo.STOP_REASON_CANCELLED_BY_APP);
        assertFalse(partial.exists());
        assertFalse(new File(app.getFilesDir(), "2").exists());
        assertEquals(app.getString(R.string.hajj_download_canceled_notification_description, topics[1]),
                lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void stoppedDownloadNotifiesTheReasonAndOpensTheList() {
        // Index 5 pairs with topics[4]. Stopping for lost connectivity posts the stopped
        // notification, whose text carries the network-unavailable reason, and its tap opens the
        // topic list instead of a detail page.
        HajjDownloadWorker worker = TestListenableWorkerBuilder.from(app, HajjDownloadWorker.class)
                .setInputData(new Data.Builder().putInt("topic_index", 5).putString("topic_name", topics[4]).build())
                .build();
        worker.stop(WorkInfo.STOP_REASON_CONSTRAINT_CONNECTIVITY);
        Notification stopped = lastNotification();
        assertEquals(app.getString(R.string.hajj_download_stopped_notification_description, topics[4],
                        app.getString(R.string.hajj_download_stopped_network_unavailable_reason)),
                stopped.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HajjUmrahActivity.class.getName(),
                shadowOf(stopped.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void downloadedTopicOpensItsImagesInOrder() throws Exception {
        // Topic 3, row 2, is set up as already downloaded. Its pages are written in reverse order,
        // so the detail screen has to order them by name, not by creation.
        File dir = new File(app.getFilesDir(), "3");
        dir.mkdirs();
        for (String name : new String[]{"02.png", "01.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // page 01 is 40 wide, page 02 is 80 wide
                Bitmap.createBitmap(name.equals("01.png") ? 40 : 80, 20, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        HajjUmrahActivity hajj = openList();
        // A row whose files exist opens the detail screen instead of starting a download.
        row(hajj, 2).performClick();
        Intent toDetail = shadowOf(hajj).getNextStartedActivity();
        assertEquals(HajjArticleDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        HajjArticleDetailActivity detail = Robolectric.buildActivity(HajjArticleDetailActivity.class, toDetail).setup().get();
        idle();
        assertEquals(topics[2], detail.getTitleView().getText().toString());
        RecyclerView images = detail.findViewById(R.id.rv_article_images);
        assertEquals(2, images.getAdapter().getItemCount());
        ImageView page1 = images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image_detail);
        ImageView page2 = images.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_image_detail);
        // Page 01 is 40 px wide and page 02 80 px, both decoded at the same density, so a doubled
        // width at position 1 proves 01 is shown first.
        assertEquals(2 * page1.getDrawable().getIntrinsicWidth(), page2.getDrawable().getIntrinsicWidth());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_failed_state).getVisibility());

        // Topic index 4 has no files directory, so the detail screen shows its failed state.
        Intent notDownloaded = new Intent(app, HajjArticleDetailActivity.class)
                .putExtra("extra_topic_index", 4).putExtra("extra_topic_title", topics[3]);
        HajjArticleDetailActivity empty = Robolectric.buildActivity(HajjArticleDetailActivity.class, notDownloaded).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_failed_state).getVisibility());
    }

    @Test
    public void searchFiltersTopicsAndHidesProducts() throws Exception {
        HajjUmrahActivity hajj = openList();
        MenuItem search = ((Toolbar) hajj.findViewById(R.id.custom_toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("arafah", false);
        RecyclerView list = hajj.findViewById(R.id.hajj_umrah_topic_list);
        // Filtered results arrive asynchronously, so the loop waits up to 100 × 20 ms = 2 s,
        // idling the looper each round to deliver them.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        TextView count = hajj.findViewById(R.id.tv_search_result_count);
        // The count label reads "Hasil (1)" for the single match and is visible while searching.
        assertEquals("Hasil (1)", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(View.GONE, hajj.findViewById(R.id.cv_samsung_products).getVisibility());

        search.collapseActionView();
        // Collapsing the search shows the product card again.
        assertEquals(View.VISIBLE, hajj.findViewById(R.id.cv_samsung_products).getVisibility());
    }

    @Test
    public void productTapOpensItsLink() {
        HajjUmrahActivity hajj = openList();
        RecyclerView products = hajj.findViewById(R.id.rv_products);
        // The first laid-out product card. Its name is looked up among the "name;path" entries of
        // the products array, and the expected link is the fixed links prefix plus that entry's
        // path.
        View first = products.getChildAt(0);
        assertNotNull(((ImageView) first.findViewById(R.id.iv_product_image)).getDrawable());
        String name = ((TextView) first.findViewById(R.id.tv_product_name)).getText().toString();
        first.performClick();
        Intent view = shadowOf(hajj).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        for (String product : app.getResources().getStringArray(R.array.samsung_products)) {
            String[] fields = product.split(";");
            if (fields[0].equals(name)) {
                assertEquals("https://service.example/links/" + fields[1], view.getDataString());
                return;
            }
        }
        // Reached only when the shown name matches no entry in the array.
        throw new AssertionError("no product named " + name);
    }

    @Test
    public void sourceIconOpensTheGuideLink() {
        HajjUmrahActivity hajj = openList();
        // The source icon opens the guide link with ACTION_VIEW, and the guide detail stays on
        // screen.
        hajj.findViewById(R.id.hajj_umrah_source_icon).performClick();
        Intent view = shadowOf(hajj).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://guide.example/links/hajj", view.getDataString());
        assertTrue(hajj.findViewById(R.id.hajiUmrahDetail).isShown());
    }
}
