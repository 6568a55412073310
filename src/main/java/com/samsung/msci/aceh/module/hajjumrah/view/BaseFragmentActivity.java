/*
 * Fragment-capable base activity that starts analytics in onStart and stops it in onStop, each
 * after the superclass call.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

public class BaseFragmentActivity extends FragmentActivity{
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
