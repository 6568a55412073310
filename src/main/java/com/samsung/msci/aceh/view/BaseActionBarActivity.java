package com.samsung.msci.aceh.view;

import androidx.appcompat.app.ActionBarActivity;

import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

public class BaseActionBarActivity extends ActionBarActivity {

	/**
	 * Analytics start after super.onStart and stop after super.onStop, spanning the visible
	 * period.
	 */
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
