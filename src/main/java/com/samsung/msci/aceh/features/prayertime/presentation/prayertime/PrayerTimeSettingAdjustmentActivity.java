/*
 * Hosts the prayer-time adjustment settings screen. onCreate enables edge-to-edge drawing before
 * the superclass runs, installs the toolbar as the action bar with Up navigation, shifts the
 * toolbar clear of the system bars through its margins and finds the adjustment fragment declared
 * in the layout; onUserLeaveHint stops any preview sound in that fragment's alarm dialog.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import logging.Logger;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeAlarmDialog;

public class PrayerTimeSettingAdjustmentActivity extends AppCompatActivity {
    /**
     * Looked up in onCreate and used without a null check in onUserLeaveHint.
     */
    PrayerTimeSettingAdjustmentFragment adjustmentFragment;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.log("ONCREATE",this);
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayertime_adjustment_setting);

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)toolbar.getLayoutParams();
            // The layout's top margin is captured once, so every inset pass adds to the original
            // value instead of piling up. Example: margin 8 with inset 24 gives 32 on each pass,
            // never 56.
            final int topMargin = mlp.topMargin;
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
                Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                // Shift the toolbar by the insets through its margins, keeping its original top margin.
                Log.e("EDGE", "insetsAct: "+inset.top);
                ViewGroup.MarginLayoutParams mlp1 = (ViewGroup.MarginLayoutParams)v.getLayoutParams();

                // Only system-bar insets are applied, and the bottom margin is left as laid out.
                mlp1.leftMargin = inset.left;
                mlp1.topMargin = topMargin +inset.top;
                mlp1.rightMargin = inset.right;
                v.setLayoutParams(mlp1);
                return WindowInsetsCompat.CONSUMED;
            });
        }
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setTitle(R.string.prayertime_setting_adjustment_title);

        adjustmentFragment = (PrayerTimeSettingAdjustmentFragment)getSupportFragmentManager().findFragmentById(R.id.fg_prayertime_adjustment_setting);
        if (adjustmentFragment != null) {
            Log.d("DEBUG", "fragment not null");
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int itemId = item.getItemId();

        // Up finishes this activity instead of navigating to a parent; the superclass handler
        // still runs.
        if (itemId == android.R.id.home) {// Respond to the action bar's Up/Home button
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Any exception, such as no dialog, another dialog type or no player, is caught and
        // logged, so leaving the app never fails here.
        try {
            ((PrayerTimeAlarmDialog)adjustmentFragment.getDialog()).getMediaPlayer().stop();
        } catch (Exception e) {
            Log.e("DEBUG", "PrayerTimeSettingAdjustmentActivity onKeyDown(int keyCode, KeyEvent event) : " + e.getLocalizedMessage());
        }
    }

}
