/*
 * Drives a first start end to end against a local StubServer. The launcher intent opens the terms
 * screen, and ticking the box and pressing Continue records agreement and starts the splash. The
 * splash then goes through the full-screen-notification setting and starts MainActivity. Each step
 * builds the next activity from the intent the previous one started, so extras pass along exactly
 * as the app sends them. The server origin stored in setUp is what the splash turns into the base
 * API URL checked midway.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.samsung.msci.aceh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/** The start: launcher (terms) → agree → splash with permissions granted → MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Started fresh in each setUp and stopped in tearDown, so no test sees another's server.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        // The app reads its server origin from this key; the base-URL check after the splash shows
        // origin + "/api.service.example/1.4/" was built from it.
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherAgreeSplashThenMainWithTabs() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must resolve to the terms screen, not to the splash or the main
        // screen.
        assertEquals(TCActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<TCActivity> tc = Robolectric.buildActivity(TCActivity.class, launch).setup();
        // Robolectric's main looper is paused, so this advances its clock by one second to run
        // posted and delayed work before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Button next = tc.get().findViewById(R.id.button_continue);
        assertEquals(View.VISIBLE, next.getVisibility());
        // Continue stays disabled until the agreement checkbox is ticked, as the check right after
        // ticking it confirms.
        assertFalse(next.isEnabled());
        TextView agreement = tc.get().findViewById(R.id.text_agreement);
        // The agreement text has to contain the first terms link string.
        assertTrue(agreement.getText().toString().contains(app.getString(R.string.tc_link_1)));

        ((CheckBox) tc.get().findViewById(R.id.button_checkbox)).setChecked(true);
        assertTrue(next.isEnabled());
        next.performClick();
        // Clicking Continue stores the agreement under TC_AGREE before leaving the screen.
        assertTrue(CommonPrefs.getInstance().getBoolean(app, "TC_AGREE"));
        // getNextStartedActivity takes the intent off the queue; the splash is built from this
        // same intent below.
        Intent toSplash = shadowOf(tc.get()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), toSplash.getComponent().getClassName());

        // Granted before the splash is built, so its permission checks find all six already
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.USE_EXACT_ALARM,
                Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class, toSplash).setup();
        // API 35 without full-screen notification access: the dialog sends the user to that
        // setting, and the return from it goes on to the main screen
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        // btn_a is the dialog button that starts the settings screen for a result, read on the
        // next line.
        fullScreen.findViewById(R.id.btn_a).performClick();
        Intent toSetting = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", toSetting.getAction());
        // Delivers RESULT_OK back to the splash as if the user had returned from the setting.
        shadowOf(splash.get()).receiveResult(toSetting, Activity.RESULT_OK, null);
        // Two seconds on the paused looper let the splash's delayed move to the main screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toMain = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("splash went on to the main screen", toMain);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // the splash pointed the app's base URLs at the server setting
        assertEquals(server.origin() + "/api.service.example/1.4/",
                CommonPrefs.getInstance().getString(app, "SP_KEY_URL_BASED_API"));

        // Built from the splash's own intent and taken through setup to the resumed state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        BottomNavigationView nav = main.getBottomNavigation();
        // The sholat tab is the one selected on a first open; the alquran item only has to exist
        // in the menu.
        assertEquals(R.id.sholat, nav.getSelectedItemId());
        assertNotNull(nav.getMenu().findItem(R.id.alquran));
        // ENTRY_POINT marks that the main screen was reached; GettingStartedTest sets the same
        // flag to take the widget's direct route.
        assertTrue(CommonPrefs.getInstance().getBoolean(app, "ENTRY_POINT"));
    }
}
