package com.samsung.msci.aceh.module.prayertime.view;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

/**
 * This class extends FragmentActivity for all the Activities in this module.
 * In onStart of the Super Class the Analytics will start the Tracking
 * that activity as a Screen View
 * <p>
 * At On Stop Analytics details will be stoped
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Uses the same analytics start and stop placement as BaseActivity, for activities that host
     * support fragments.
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
