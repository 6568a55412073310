/*
 * Hosts the open-source license screen that the About page opens. onCreate enables edge-to-edge
 * drawing, installs the layout's toolbar as an action bar with an Up button, pads the root view by
 * system-bar and cutout insets, and places a MainOpenSourceLicenseFragment in fl_opensource. The
 * Up button finishes the activity.
 */
package com.samsung.msci.aceh.features.main.presentation.about;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import app.common.util.FragmentTransactions;

import com.samsung.msci.aceh.R;

public class MainOpenSourceActivity extends AppCompatActivity {

    private void showLicenseFragment() {
        FragmentTransaction ft = FragmentTransactions.obtainInstance().beginTransaction(this);
        MainOpenSourceLicenseFragment mainOpenSourceLicenseFragment = new MainOpenSourceLicenseFragment();
        // replace drops any fragment already in the container, so it always ends up holding a
        // single fresh license fragment.
        ft.replace(R.id.fl_opensource, mainOpenSourceLicenseFragment);
        ft.commit();
    }

    /**
     * Pads each side by the combined system-bar and display-cutout insets so content is not drawn
     * under the bars after EdgeToEdge.enable; CONSUMED keeps these insets from reaching child
     * views.
     */
    private static WindowInsetsCompat applyPaddingInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(MainOpenSourceActivity.this);
        setContentView(R.layout.main_open_source_license_activity);
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Only registered when the toolbar is found; otherwise the root view keeps its layout
            // padding.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_open_source_license_activity), (v, windowInsets) -> applyPaddingInsets(v, windowInsets));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.mainapp_main_open_source_license_title);

        // Called from onCreate rather than onResume, so the fragment is replaced once per
        // creation, including re-creation after a configuration change, and not on each return to
        // the screen.
        showLicenseFragment();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Only the Up item is handled here; any other item falls through to the superclass.
            case android.R.id.home:
                Log.d("DEBUG", "ke klik home");
                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
