package com.samsung.msci.aceh.module.hajjumrah.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.module.hajjumrah.OldHajjTestSupport;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.database.HajjDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Hajj home: the first-run screen until the content is downloaded and imported, then the tabs. */
@RunWith(RobolectricTestRunner.class)
public class HajjMainActivityTest {

    @Before
    public void setUp() throws Exception {
        OldHajjTestSupport.prepare(ApplicationProvider.<Application>getApplicationContext());
    }

    private static Fragment shown(HajjMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_hajj_main_activity);
    }

    @Test
    public void firstRunDownloadsAndImportsTheContentThenShowsTheTabs() throws Exception {
        OldHajjTestSupport.setWifi(ApplicationProvider.getApplicationContext(), true);
        ActivityController<HajjMainActivity> controller = Robolectric.buildActivity(HajjMainActivity.class).setup();
        HajjMainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof HajjFirstFragment);

        activity.findViewById(R.id.bt_viewcontainer_centerbutton).performClick();
        OldHajjTestSupport.waitUntil(() -> shown(activity) instanceof HajjTripFragment);

        assertEquals(activity.getString(R.string.unduh_berhasil), ShadowToast.getTextOfLatestToast());
        try (Cursor trips = activity.getContentResolver().query(HajjDatabaseHelper.HAJJ_TRIPJOIN_CONTENT_URI, null, null, null, null)) {
            assertEquals(2, trips.getCount());
        }
        // opened again, the home goes straight to the tabs
        assertTrue(shown(Robolectric.buildActivity(HajjMainActivity.class).setup().get()) instanceof HajjTripFragment);
    }
}
