/*
 * Plain Activity base that starts analytics in onStart and stops it in onStop, each after the
 * superclass call.
 */
package com.samsung.msci.aceh.view;

import android.app.Activity;

import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

public class BaseActivity extends Activity {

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
