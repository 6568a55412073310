/*
 * Checks the intro pager and its shortcut. The first test pages through three intro pages with the
 * dot indicators and leaves through Done into MainActivity. The second sets ENTRY_POINT, which the
 * main screen stores once reached. It then shows that a widget tap on the intro goes straight to
 * the main screen with its tab extra, or to the verse screen when the stored current_page names
 * it.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.util.CommonPrefs;

/** The intro pager, and the widget's way straight into the main screen once it has been reached. */
@RunWith(RobolectricTestRunner.class)
public class GettingStartedTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void threePagesWithIndicatorsThenDoneOpensMain() {
        GettingStartedActivity intro = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
        // Runs posted work so the pager and its first page are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = intro.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The first dot starts activated, matching pager position 0.
        assertTrue(intro.findViewById(R.id.page_1).isActivated());

        // Tapping the third dot moves the pager; positions count from 0, so it lands on 2 and only
        // that dot stays activated.
        intro.findViewById(R.id.page_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(intro.findViewById(R.id.page_3).isActivated());
        assertFalse(intro.findViewById(R.id.page_1).isActivated());

        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 2 finds the third page and its Done button.
        View done = intro.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2").requireView()
                .findViewById(R.id.rl_btn_done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The intro finishes itself right after starting the main screen.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void afterTheMainScreenWidgetTapsGoStraightToTheirTabOrTheVerse() {
        CommonPrefs.getInstance().putBoolean(app, "ENTRY_POINT", true);
        // The widget's tab extra "sholah" must reach MainActivity unchanged.
        Intent widgetTap = new Intent(app, GettingStartedActivity.class).putExtra("extra_opentab", "sholah");
        GettingStartedActivity intro = Robolectric.buildActivity(GettingStartedActivity.class, widgetTap).setup().get();
        // With ENTRY_POINT set, the start happens during setup, with no paging and no Done click.
        Intent toMain = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("sholah", toMain.getStringExtra("extra_opentab"));
        assertTrue(intro.isFinishing());

        // With current_page set to QuranVerseActivity, the same tap opens the verse screen
        // instead; ENTRY_POINT is still true from above.
        CommonPrefs.getInstance().putString(app, "current_page", "QuranVerseActivity");
        intro = Robolectric.buildActivity(GettingStartedActivity.class, widgetTap).setup().get();
        assertEquals(QuranVerseActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
