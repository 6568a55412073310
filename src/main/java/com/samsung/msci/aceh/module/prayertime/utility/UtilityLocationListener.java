package com.samsung.msci.aceh.module.prayertime.utility;

import android.location.Location;

/**
 * @interface UtilityLocationListener
 */
public interface UtilityLocationListener {
	
	/**
	 * catched location change callback
	 * @param location
	 */
	public void onLocationChanged(Location location);
}
