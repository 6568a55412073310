/*
 * Tests QuranBookmarkController.onUndo against the stub server. setUp builds an activity, points
 * the module at the server and creates the controller on a main-looper handler. It also stores the
 * profile preferences the request uses. The two tests differ only in whether a sign-in token is
 * stored. The success case polls the stub's in-memory bookmark map, and the refusal case polls the
 * sync-all flag.
 */
package com.samsung.msci.aceh.module.quran.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.module.quran.OldQuranTestSupport;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranBookmarkModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import stubs.OldQuranRoutes;

/** Remote bookmark sync: a restored bookmark is saved on the server for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class QuranBookmarkControllerTest {
    private FragmentActivity activity;
    private QuranBookmarkController controller;
    /**
     * Surah 2, verse 255; the server is expected to store it for profile p-7 under the key
     * "qur:2:255".
     */
    private final QuranBookmarkModel bookmark = new QuranBookmarkModel();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OldQuranTestSupport.prepare(activity);
        controller = Factory.getInstance().createQuranBookmarkController(new Handler(Looper.getMainLooper()), activity);
        bookmark.setBookmarkId(4);
        bookmark.setBookmarkSuraId("2");
        bookmark.setBookmarkVerse("255");
        PreferenceUtility.getInstance().saveData(activity, "first_name", "Aisyah");
        PreferenceUtility.getInstance().saveData(activity, "profile_id", "p-7");
        PreferenceUtility.getInstance().saveData(activity, "socmed", "google");
    }

    @Test
    public void undoSavesTheBookmarkOnTheServer() throws Exception {
        // Stored before onUndo so the request sent to the server carries the token.
        PreferenceUtility.getInstance().saveData(activity, "token", "t-7");
        controller.onUndo(bookmark);
        OldQuranTestSupport.waitUntil(() -> {
            // Reads the map under its own lock, because the stub server's threads write it while
            // the test thread polls.
            synchronized (OldQuranRoutes.BOOKMARKS) {
                Set<String> saved = OldQuranRoutes.BOOKMARKS.get("p-7");
                return saved != null && saved.contains("qur:2:255");
            }
        });
    }

    @Test
    public void aRefusedSaveAsksForAFullSync() throws Exception {
        // no sign-in token: the server refuses
        controller.onUndo(bookmark);
        // Waits on the flag rather than the toast; the toast text is then asserted once the
        // refusal has been handled.
        OldQuranTestSupport.waitUntil(() -> CommonUtility.getIsSyncAllBookmarks(activity));
        assertEquals(activity.getString(R.string.download_error_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(CommonUtility.getIsSyncAllBookmarks(activity));
    }
}
