/*
 * Starts analytics after each onStart and stops it after each onStop, passing this activity and
 * true both times, for AppCompat activities that extend it.
 */
package com.samsung.msci.aceh.module.quran.view;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

public class BaseFragmentActivity extends AppCompatActivity {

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
