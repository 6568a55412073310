package com.samsung.msci.aceh.features.main.presentation.main;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingActivity;

/**
 * The app's settings, opened from the prayer-time tab's menu: a row to each settings screen the
 * app has (here the prayer-time settings).
 */
public class MainSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);
        findViewById(R.id.row_setting_prayertime).setOnClickListener(v ->
                startActivity(new android.content.Intent(this, PrayerTimeSettingActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
