/*
 * Base AppCompat activity that starts analytics in onStart and stops it in onStop, each after the
 * superclass call.
 */
package com.samsung.msci.aceh.view;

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
