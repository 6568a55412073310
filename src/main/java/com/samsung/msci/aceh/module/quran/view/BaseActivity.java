package com.samsung.msci.aceh.module.quran.view;

import android.app.Activity;

import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

/**
 * <p> class BaseActivity memulai analytics saat Activity ini berjalan
 * dan menghentikannya saat Activity berhenti
 *
 * @see {@link com.samsung.msci.aceh.utility.analytic.AnalyticUtility#startAnalytics(android.content.Context, boolean)}
 */
public class BaseActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();

        // Every start here has a matching stop in onStop, and both pass true, so the calls stay
        // balanced.
        AnalyticUtility.startAnalytics(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        AnalyticUtility.stopAnalytics(this, true);
    }


}
