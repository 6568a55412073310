/*
 * Hosts the About screen. onCreate switches to edge-to-edge drawing, installs the layout's toolbar
 * as an action bar with an Up button, and pads the root view by the system-bar and cutout insets.
 * Each onResume then swaps a new MainAboutFragment into the fl_about container, and the Up button
 * finishes the activity.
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

public class MainAboutActivity extends AppCompatActivity {

    private void showAboutFragment() {
        FragmentTransaction ft = FragmentTransactions.obtainInstance().beginTransaction(this);
        MainAboutFragment mainAboutFragment = new MainAboutFragment();
        // replace removes whatever fragment the container already held, so repeated calls leave
        // exactly one MainAboutFragment in fl_about.
        ft.replace(R.id.fl_about, mainAboutFragment);
        ft.commit();
    }

    /**
     * Pads all four sides by the union of system-bar and display-cutout insets so content clears
     * the bars drawn over it after EdgeToEdge.enable; returning CONSUMED stops these insets from
     * being passed on to the view's children.
     */
    private static WindowInsetsCompat applyPaddingInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(MainAboutActivity.this);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        if (toolbar!=null){
            setSupportActionBar(toolbar);
            // The inset listener is registered only when the toolbar exists; without it the root
            // view gets no inset padding.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_about), (v, windowInsets) -> applyPaddingInsets(v, windowInsets));
        }

        // getSupportActionBar() is dereferenced without a null check, so an action bar must be
        // present here, which the toolbar branch supplies.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.setting_menu_about_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d("DEBUG", "ke klik home");
                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a screen the fragment opened, so the
        // fragment and its version text are rebuilt each time.
        showAboutFragment();
    }
}
