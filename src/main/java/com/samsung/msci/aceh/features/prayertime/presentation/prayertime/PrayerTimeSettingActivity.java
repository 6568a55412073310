/*
 * Hosts the prayer-time settings screen. onCreate lays the screen out edge to edge, installs the
 * toolbar as the action bar with Up navigation and finds the settings fragment declared in the
 * layout; onResume asks that fragment's controller to reload settings whenever the screen returns;
 * onUserLeaveHint stops any preview sound playing in the fragment's alarm dialog.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;

import app.analytics.AnalyticsLogger;
import logging.Logger;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeAlarmDialog;

public class PrayerTimeSettingActivity extends AppCompatActivity {
    /**
     * Found in the layout in onCreate and used without a null check in onResume and
     * onUserLeaveHint.
     */
    PrayerTimeSettingFragment settingFragment;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.log("ONCREATE",this);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_prayertime_setting);

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            final View input = findViewById(R.id.activity_prayertime_setting);
            // Pads the root view by the system bars and display cutout on all sides; returning
            // CONSUMED keeps the insets from reaching child views.
            ViewCompat.setOnApplyWindowInsetsListener(input, (v, insets) -> {
                Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

                // Apply the insets as padding to the view. Here set all of the
                // dimensions as padding. This can be applied selectively per
                // side if you do not want/need it on all sides.
                v.setPadding(inset.left, inset.top, inset.right, inset.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }
        // The action bar comes from the toolbar set above when it exists; ab is used without a
        // null check.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(R.string.prayertime_setting_title);

        FragmentManager manager = this.getSupportFragmentManager();
        // The null check only logs; nothing else depends on it here.
        settingFragment = (PrayerTimeSettingFragment)manager.findFragmentById(R.id.fg_prayertime_setting);
        if (settingFragment != null) {
            Log.d("DEBUG", "fragment not null");
        }

        AnalyticsLogger.logEvent("SCREEN_SHOLAT_SETTING", getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity instead of navigating to a parent; the superclass handler
        // still runs afterwards.
        if (item.getItemId() == android.R.id.home) {// Respond to the action bar's Up/Home button
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();
        // Reloads settings on every resume, so changes made on another screen appear on return.
        settingFragment.getController().initSettings();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Any exception, such as no dialog, a dialog of another type or no player, is caught and
        // logged, so leaving the app never fails here.
        try {
            ((PrayerTimeAlarmDialog)settingFragment.getDialog()).getMediaPlayer().stop();
        } catch (Exception e) {
            Log.e("DEBUG", "PrayerTimeSettingActivity onKeyDown(int keyCode, KeyEvent event) : " + e.getLocalizedMessage());
        }
    }
}
