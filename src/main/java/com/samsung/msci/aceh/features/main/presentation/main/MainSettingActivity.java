/*
 * Shows the settings screen and sends taps on its three rows to the prayer-time settings, the
 * Quran settings and the About activity. onCreate draws the layout edge to edge and pads its root
 * by the bar and cutout insets. It then installs the toolbar as the action bar and registers the
 * activity as the click listener for each row. onClick picks the target activity by view id, and
 * the toolbar's up arrow just finishes the activity, which returns to whatever started it.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.about.MainAboutActivity;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingActivity;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranMainSettingActivity;

/**
 * The app's settings, opened from the prayer-time screen: rows to the prayer-time settings, the
 * Quran settings and the About screen.
 */
public class MainSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Pads the root by the union of the system-bar and display-cutout insets, so content drawn
     * edge to edge stays clear of bars and notches; returning CONSUMED stops child views from
     * padding for the same insets again.
     */
    private static WindowInsetsCompat applyPaddingInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(MainSettingActivity.this);
        setContentView(R.layout.activity_main_setting);
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        // This must run before the getSupportActionBar calls below, which would otherwise return
        // null.
        setSupportActionBar(toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_main_setting), MainSettingActivity::applyPaddingInsets);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);

        findViewById(R.id.row_setting_prayertime).setOnClickListener(this);
        findViewById(R.id.rl_setting_quran).setOnClickListener(this);
        findViewById(R.id.rl_setting_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three rows fall through and do nothing.
        if (v.getId() == R.id.row_setting_prayertime) {
            startActivity(new Intent(this, PrayerTimeSettingActivity.class));
        } else if (v.getId() == R.id.rl_setting_quran) {
            startActivity(new Intent(this, QuranMainSettingActivity.class));
        } else if (v.getId() == R.id.rl_setting_about) {
            startActivity(new Intent(this, MainAboutActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true marks the up tap as handled.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
