/*
 * Opens the settings screen the way the prayer-time screen does and clicks its three rows in turn.
 * Each click must start its own screen: prayer-time settings, Quran settings and About.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.about.MainAboutActivity;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingActivity;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranMainSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app settings, as the prayer-time screen opens them: rows to the three screens. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

    @Test
    public void rowsOpenPrayerQuranSettingsAndAbout() {
        // A plain explicit intent with no extras is enough to open the screen.
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), MainSettingActivity.class);
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class, open).setup().get();
        // getNextStartedActivity removes each intent as it reads it, so each assertion sees only
        // the start made by the click just before it.
        settings.findViewById(R.id.row_setting_prayertime).performClick();
        assertEquals(PrayerTimeSettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rl_setting_quran).performClick();
        assertEquals(QuranMainSettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The About row sits in the main package's about screen, unlike the two feature settings.
        settings.findViewById(R.id.rl_setting_about).performClick();
        assertEquals(MainAboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
