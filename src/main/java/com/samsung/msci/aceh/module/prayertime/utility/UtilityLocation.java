/*
 * Requests location updates from the network and GPS providers and passes the first fix from each
 * to a UtilityLocationListener. startUpdate fetches the LocationManager, records whether each
 * provider is enabled, and registers the coarse or fine listener for each enabled provider. Each
 * inner listener forwards a fix and then unregisters itself, so the caller gets at most two
 * locations per start. stopUpdate removes both listeners and depends on startUpdate having set
 * locationManager first.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * @class UtilityLocation
 * Requests coarse and fine location updates and forwards the first result of each
 */
public class UtilityLocation {

	/**
	 * Minimum movement in meters between updates: 500 for coarse, 50 for fine.
	 */
	private final static float LOCATION_MIN_DIST_COARSE = 500;
	private final static float LOCATION_MIN_DIST_FINE = 50;
	/**
	 * Minimum interval between updates in milliseconds: one second for both.
	 */
	private final static long LOCATION_UPDATE_DELAY_COARSE = 1 * 1000;
	private final static long LOCATION_UPDATE_DELAY_FINE = 1 * 1000;

	private Context context;
	private LocationManager locationManager;
	private LocationListener listenerCoarse;
	private LocationListener listenerFine;
	private UtilityLocationListener listener;

	/**
	 * Provider state captured by the latest startUpdate; false until it runs.
	 */
	private boolean isProviderNetworkEnable = false;
	private boolean isProviderNetworkGPSEnable = false;

	/**
	 * Both listener objects are created once here, so the same instances are registered and later
	 * removed.
	 */
	public UtilityLocation(Context context, UtilityLocationListener listener) {
		this.listenerCoarse = new LocationListenerCoarse();
		this.listenerFine = new LocationListenerFine();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * No Looper is passed, so callbacks arrive on the calling thread, and this must run on a
	 * thread that has a Looper, such as the main thread. A disabled provider is skipped. A request
	 * that throws is only logged, and the other provider's request still goes ahead.
	 */
	public void startUpdate() {
		Log.d("BG_LOC", getClass().getSimpleName() + "::requestLocationUpdates");
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The enabled state is stored so callers can check afterwards which providers were
		// requested.
		setProviderNetworkEnable(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		if (isProviderNetworkEnable()) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			try{
				Log.d("BG_LOC", getClass().getSimpleName() + "::requestLocationUpdates::requestCoarse");
				// The Criteria lets the system pick a provider with coarse accuracy instead of
				// naming the network provider directly.
				this.locationManager.requestLocationUpdates(LOCATION_UPDATE_DELAY_COARSE, LOCATION_MIN_DIST_COARSE,
						criteria, listenerCoarse, null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e("UtilityLocation", e.getMessage());
			} catch (SecurityException e) {
				e.printStackTrace();
				Log.e("UtilityLocation", e.getMessage());
			}

		}
		setProviderNetworkGPSEnable(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		if (isProviderNetworkGPSEnable()) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			try{
				Log.d("BG_LOC", getClass().getSimpleName() + "::requestLocationUpdates::requestFine");
				this.locationManager.requestLocationUpdates(LOCATION_UPDATE_DELAY_FINE, LOCATION_MIN_DIST_FINE,
						criteria, listenerFine, null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e("UtilityLocation", e.getMessage());
			} catch (SecurityException e) {
				e.printStackTrace();
				Log.e("UtilityLocation", e.getMessage());
			}
		}
	}

	/**
	 * Call only after startUpdate, since locationManager is assigned there. Removing a listener
	 * that already unregistered itself has no effect.
	 */
	public void stopUpdate() {
		Log.d("BG_LOC", getClass().getSimpleName() + "::removeUpdates");
		locationManager.removeUpdates(listenerCoarse);
		locationManager.removeUpdates(listenerFine);
	}

	/*********************************
	 * LISTENERS
	 *********************************/

	/**
	 * Forwards the first coarse location and stops coarse updates
	 * 
	 * @class LocationListenerCoarse
	 */
	@SuppressWarnings("unused")
	class LocationListenerCoarse implements LocationListener {

		/**
		 * A fix is forwarded only when a listener was supplied. With a null listener, updates keep
		 * arriving and are dropped until stopUpdate.
		 */
		@Override
		public void onLocationChanged(Location location) {
			Log.d("BG_LOC", getClass().getSimpleName() + "::listenerCoarse::onLocationChanged");
			if (listener != null){
				listener.onLocationChanged(location);
				// Unregistering after the first fix makes the coarse request a one-shot.
				locationManager.removeUpdates(listenerCoarse);		
			}		
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Forwards the first fine location and stops fine updates
	 * 
	 * @class LocationListenerFine
	 */
	@SuppressWarnings("unused")
	class LocationListenerFine implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			Log.d("BG_LOC", getClass().getSimpleName() + "::listenerFine::onLocationChanged");
			if (listener != null) {
				listener.onLocationChanged(location);
				// The GPS listener becomes a one-shot in the same way.
				locationManager.removeUpdates(listenerFine);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/*********************************
	 * LISTENERS ---
	 *********************************/

	/*********************************
	 * CHECKERS
	 *********************************/

	/**
	 * @return the isProviderNetworkEnable
	 */
	public boolean isProviderNetworkEnable() {
		return isProviderNetworkEnable;
	}

	/**
	 * @param isProviderNetworkEnable the isProviderNetworkEnable to set
	 */
	public void setProviderNetworkEnable(boolean isProviderNetworkEnable) {
		this.isProviderNetworkEnable = isProviderNetworkEnable;
	}

	/**
	 * @return the isProviderNetworkGPSEnable
	 */
	public boolean isProviderNetworkGPSEnable() {
		return isProviderNetworkGPSEnable;
	}

	/**
	 * @param isProviderNetworkGPSEnable the isProviderNetworkGPSEnable to set
	 */
	public void setProviderNetworkGPSEnable(boolean isProviderNetworkGPSEnable) {
		this.isProviderNetworkGPSEnable = isProviderNetworkGPSEnable;
	}

	/*********************************
	 * CHECKERS ---
	 *********************************/

}
