package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/** The sholat tab as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeTabTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void todaysTimes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PrayerTimeMainFragment tab = (PrayerTimeMainFragment) main.getSupportFragmentManager().findFragmentByTag("sholah");
        assertNotNull(tab);
        TextView fajr = tab.requireView().findViewById(R.id.tv_fajr_time);
        System.out.println("FAJR " + fajr.getText() + " loc " + ((TextView) tab.requireView().findViewById(R.id.tv_location)).getText()
                + " date " + ((TextView) tab.requireView().findViewById(R.id.tv_date_top)).getText()
                + " next " + ((TextView) tab.requireView().findViewById(R.id.tv_current_prayertime)).getText());
    }
}
