/*
 * Walks the trip flow end to end. Content is downloaded through the shared support helper, and the
 * test reads the trip cards on the home screen and clicks one day row. It then builds the detail
 * activity from the intent that click recorded, so the serialized trip reaches the screen as it
 * would in the app. Marks are checked through the card query rather than the views, so the test
 * sees what was persisted. Order matters: setUp prepares the app before the download, and the
 * detail activity can only be built once home has started it.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.module.hajjumrah.OldHajjTestSupport;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.HajjCardUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.HajjGuideListItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Trip tab: one card per trip with a row per day; a day opens the trip detail, where cards are marked. */
@RunWith(RobolectricTestRunner.class)
public class HajjTripDetailActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        OldHajjTestSupport.prepare(app);
    }

    /**
     * Scans the detail activity's attached fragments for the item whose getPage equals the index;
     * page 1 holds the second day row, "9 Dzulhijjah". It throws instead of returning null, so a
     * missing page fails at lookup rather than as a later NullPointerException.
     */
    private static HajjTripDetailFragmentItem page(HajjTripDetailActivity activity, int page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HajjTripDetailFragmentItem && ((HajjTripDetailFragmentItem) fragment).getPage() == page) {
                return (HajjTripDetailFragmentItem) fragment;
            }
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * Reads column 8 of the cursor the card query returns for this trip and day, and
     * try-with-resources closes the cursor. The assertions below read that column as the mark
     * flag: 1 after the first tap, 0 after the second.
     */
    private static int marked(TripCategory.TripSub trip, int day) {
        try (Cursor cards = HajjCardUtility.queryTripCards(ApplicationProvider.getApplicationContext(), trip.getId(), day)) {
            return cards.getInt(8);
        }
    }

    @Test
    public void aDayOfATripOpensItsCardsWhichCanBeMarked() throws Exception {
        HajjMainActivity home = OldHajjTestSupport.download(app);
        ViewGroup trips = home.findViewById(R.id.ll_root_layout);
        // The cards are filled only after the downloaded content is processed, so the main looper
        // runs until at least one card is attached.
        OldHajjTestSupport.waitUntil(() -> trips.getChildCount() > 0);
        assertEquals(2, trips.getChildCount());
        ViewGroup first = (ViewGroup) trips.getChildAt(0);
        assertEquals("Haji Gelombang I", ((TextView) first.findViewById(R.id.guide_sub_title)).getText().toString());
        assertEquals(home.getString(R.string.tripcategorydesc1), ((TextView) first.findViewById(R.id.guide_sub_desc)).getText().toString());
        ViewGroup days = first.findViewById(R.id.guide_sub_contents);
        assertEquals(3, days.getChildCount());
        HajjGuideListItemView secondDay = (HajjGuideListItemView) days.getChildAt(1);
        assertEquals("9 Dzulhijjah", secondDay.getText().toString());

        secondDay.performClick();
        // getNextStartedActivity removes the recorded intent from the shadow; the same intent is
        // then passed to buildActivity below.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HajjTripDetailActivity.class.getName(), intent.getComponent().getClassName());
        TripCategory.TripSub trip = (TripCategory.TripSub) intent.getSerializableExtra(HajjGuideListItemView.TRIP_SUB);
        ActivityController<HajjTripDetailActivity> controller = Robolectric.buildActivity(HajjTripDetailActivity.class, intent).setup();
        HajjTripDetailActivity detail = controller.get();
        // A condition that is already true makes waitUntil idle the main looper exactly once,
        // letting the pager's posted fragment work run before pages are looked up.
        OldHajjTestSupport.waitUntil(() -> true);

        HajjTripDetailFragmentItem day = page(detail, 1);
        assertEquals("9 Dzulhijjah", day.getTvHajjTripDate().getText().toString());
        ListView cards = day.getLvVerse();
        assertEquals(1, day.getAdapter().getCount());
        // Rows in a ListView start after its header views, so the first card's index is the header
        // count, not 0.
        View wukuf = cards.getChildAt(cards.getHeaderViewsCount());
        assertEquals("Wukuf di Arafah", ((TextView) wukuf.findViewById(R.id.txt_title_main_hajj)).getText().toString());

        wukuf.findViewById(R.id.iv_hajj_trip_mark).performClick();
        assertEquals(1, marked(trip, 1));
        // Idles once so the list can rebind after the mark, then fetches the row again instead of
        // reusing the old view for the second tap.
        OldHajjTestSupport.waitUntil(() -> true);
        cards.getChildAt(cards.getHeaderViewsCount()).findViewById(R.id.iv_hajj_trip_mark).performClick();
        assertEquals(0, marked(trip, 1));

        // the last day closes the trip
        HajjTripDetailFragmentItem last = page(detail, 2);
        // Page 2 is the third of the three days, the one that carries the closing row.
        View closing = last.getView().findViewById(R.id.rlHajjDetailTripBelowImage);
        assertEquals(detail.getString(R.string.trip_last_number),
                ((TextView) last.getView().findViewById(R.id.tvHajjTripDetail)).getText().toString());
        closing.performClick();
        assertTrue(detail.isFinishing());
    }
}
