package com.samsung.msci.aceh.module.prayertime.view;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

/**
 * This class is used for activity that used ActionBar.<br/>
 * That kind of activity cannot extend with BaseActivity, because ActionBar is not available for this type.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * Analytics start after super.onStart and stop after super.onStop, as in BaseActivity, but for
     * AppCompat screens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Start analytics
        AnalyticUtility.startAnalytics(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop analytics
        AnalyticUtility.stopAnalytics(this, true);
    }

}
