/*
 * Shows the notification screen. It enables edge-to-edge drawing, installs the layout's toolbar as
 * the action bar with an up arrow and the notification title, and pads the root view by the system
 * bar and display cutout insets; pressing the up arrow closes the activity.
 */
package com.samsung.msci.aceh.features.main.presentation.notification;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.samsung.msci.aceh.R;

public class NotificationActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With edge-to-edge on, content draws behind the status and navigation bars, which is why
        // the root view is padded by their insets further down.
        EdgeToEdge.enable(this);
        // Apply layout
        setContentView(R.layout.activity_notification);
        Toolbar toolbar;
        // action bar
        if ((toolbar = (Toolbar) findViewById(R.id.custom_toolbar)) != null) {
            // set toolbar as action bar
            setSupportActionBar(toolbar);

            // Pad the layout by the system bar and display cutout insets
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_notification), (v, insets) -> {
                Insets systemBars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                );

                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

                // Returning CONSUMED stops these insets from reaching child views, so they are not
                // padded a second time.
                return WindowInsetsCompat.CONSUMED;
            });
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Render title
        getSupportActionBar().setTitle(R.string.notification);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow arrives with the id android.R.id.home; finishing the activity
            // returns to whatever screen is below it in the back stack.
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
