/*
 * Base activity on the AppCompat action-bar stack that starts analytics for itself after each
 * onStart and stops it after each onStop.
 */
package com.samsung.msci.aceh.module.quran.view;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

public class BaseActionBarActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtility.startAnalytics(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticUtility.stopAnalytics(this, true);
    }
}
