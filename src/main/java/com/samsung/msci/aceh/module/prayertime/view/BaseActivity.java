package com.samsung.msci.aceh.module.prayertime.view;

import android.app.Activity;

import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

/**
 * This class extends Activity for all the Activities in this module.
 * In onStart of the Super Class the Analytics will start the Tracking
 * that activity as a Screen View
 * <p>
 * At On Stop Analytics details will be stoped
 */
public class BaseActivity extends Activity {

    /**
     * Analytics tracking begins after super.onStart and ends after super.onStop, so it covers the
     * visible lifetime.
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
