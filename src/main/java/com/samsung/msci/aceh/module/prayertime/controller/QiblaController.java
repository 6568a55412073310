package com.samsung.msci.aceh.module.prayertime.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.module.prayertime.utility.UtilityLocation;
import com.samsung.msci.aceh.module.prayertime.utility.UtilityLocationListener;
import com.samsung.msci.aceh.module.prayertime.view.QiblaFragment;

import java.util.HashMap;

/**
 * <!-- QiblaController -->
 * <p/>
 * <b>Brief</b>
 * <br>Controller will be used to handle any function for Qibla module, this screen will be displayed to direct to Qibla angle
 */
public class QiblaController implements UtilityLocationListener, SensorEventListener {

	//qibla location key (for retrieving qibla location)
	public static final String HASH_KEY_QIBLA_LOC = "qibla_location";
	/**
	 * These keys label the map sent with what 3. One holds the bearing to the Kaaba and the other
	 * holds the negated device direction, both in degrees.
	 */
	public static final String HASH_KEY_DIRECTION = "direction";

	/**
	 * In degrees. It stays 0 until the first azimuth has been computed.
	 */
	private float direction = 0;

	/////////////////////////////////////////// Variables ///////////////////////////////////////////

	//context
	private Context context;
	//handler to communicate with fragment {@link QiblaFragment}
	private Handler handler;
	//fragment, which in here refer to {@link QiblaFragment} class
	private Fragment fragment;

	private Sensor accelerometer;
	private Sensor magnetometer;
	private SensorManager sensorManager;

	private UtilityLocation utilityLocation;
	private LocationManager locationManager;

	// last received location and the coordinates of the Kaaba
	private Location location;
	private Location kaabaCoords;

	//Qibla fragment
	private QiblaFragment qiblaFragment;

	//filtered angle
	private Float azimuth;

	/////////////////////////////////////////// Methods/Functions //////////////////////////////////////////////////////////

	/**
	 * Constructor for class QiblaController
	 *
	 * @param handler       the handler used as parameter
	 * @param fragment      the fragment used as parameter
	 * @param qiblaFragment the qibla fragment used as parameter
	 */

	public QiblaController(Handler handler, Fragment fragment, QiblaFragment qiblaFragment) {
		this.handler = handler;
		this.fragment = fragment;
		// The fragment must be attached when this runs. Otherwise context is null, and
		// getContext() calls in later methods throw a NullPointerException.
		this.context = fragment.getActivity();
		this.location = null;
		this.qiblaFragment = qiblaFragment;

		// "mock" only names the provider of this Location. The object serves as a fixed target for
		// bearingTo.
		this.kaabaCoords = new Location("mock");
		this.kaabaCoords.setLatitude(21.422609);
		this.kaabaCoords.setLongitude(39.826168);
	}


	//////////////////////////////////////////////////////////////////////////////////////////
	/////////////////  IMPLEMENTED METHODS FROM @UtilityLocationListener INTERFACE  /////////
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Callback called when a new location has been computed.
	 *
	 * @param location The location as a Location (see
	 *                 {@link Location Location instance}. Keep a reference on this
	 *                 location (in order to know when the last update has been
	 *                 received.
	 */
	@Override
	public void onLocationChanged(Location location) {

		Log.d("BG_LOC", this.getClass().getSimpleName() + "::" + "onLocationChanged");
		// The location is kept until it is replaced. Once set, onSensorChanged sends what 3
		// instead of what 2.
		this.location = location;
	}

	/**
	 * Check a supported sensor the phone
	 *
	 * @return true if accelerometer and compass are available
	 */
	public boolean checkSensorSupported() {

		PackageManager packageManager = getContext().getPackageManager();
		boolean hasAccelerometer = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		boolean hasCompass = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
		if (hasAccelerometer && hasCompass)
			return true;
		else {

			Message msg = new Message();
			msg.what = 1;
			// Code 1 reports missing sensors. Unlike the code for a missing GPS provider, it is
			// sent only on failure, and the handler must be non-null.
			getHandler().sendMessage(msg);

			return false;
		}
	}

	/**
	 * Method for create and initialize all of sensor managers
	 */
	public void initAllSensor() {

		Logger.ilog("initAllSensor()", this);

		//create sensor service
		setSensorManager((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE));

		//init sensor manager
		accelerometer = getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = getSensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Both sensors report to this object, and onSensorChanged tells them apart by type.
		getSensorManager().registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		getSensorManager().registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);

		//start listen for changes in the gps
		utilityLocation = Factory.getInstance().createUtilityLocation(context, this);
		utilityLocation.startUpdate();
	}

	/**
	 * Method to stop update location from GPS
	 * This has an important role to unregister the sensor
	 */
	public void removeAllSensor() {

		Logger.ilog("removeAllSensor()", this);

		//stop listen for changes in the gps
		Log.d("BG_LOC", this.getClass().getSimpleName() + "::" + "stopUpdateLocation");
		// The sensor manager is set only in initAllSensor, so this method must be called after it.
		if(utilityLocation != null)
			utilityLocation.stopUpdate();

		//unregister sensor listeners
		getSensorManager().unregisterListener(this);
	}

	/**
	 * Method to check the provided GPS, make sure the provider was available and turned on
	 */
	public void checkProviderGPS() {

		setLocationManager((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE));
		// Code 0 is sent only when the GPS provider is off. Nothing is sent otherwise.
		if (!getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER))
			// notify user
		{
			Message msg = new Message();
			msg.what = 0;
			getHandler().sendMessage(msg);
		}
	}

	/**
	 * Retrieve Sensor as interface of SensorEvent
	 *
	 * @param sensorEvent the sensor event as parameter
	 * @return Sensor
	 */
	public Sensor getSensor(SensorEvent sensorEvent) {
		return sensorEvent.sensor;
	}

	/**
	 * Retrieve sensor value as interface of SensorEvent
	 *
	 * @param sensorEvent the sensor event as parameter
	 * @return float[]
	 */
	public float[] getSensorEventValues(SensorEvent sensorEvent) {
		return sensorEvent.values;
	}

	/**
	 * Callback called when one of the registered sensors reports some
	 * interesting event. See {@link SensorEvent SensorEvent documentation}
	 * for more information.
	 *
	 * @param event The {@link SensorEvent event} structure holding all
	 *              information coming from the sensor.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (getSensor(event).getType() == Sensor.TYPE_ACCELEROMETER) {

			// filter updates GRAV in place and returns it, so smoothed then refers to GRAV itself.
			setSmoothed(filter(getSensorEventValues(event), GRAV));
			GRAV[0] = getSmoothed()[0];
			GRAV[1] = getSmoothed()[1];
			GRAV[2] = getSmoothed()[2];

		} else if (getSensor(event).getType() == Sensor.TYPE_MAGNETIC_FIELD) {

			smoothed = filter(getSensorEventValues(event), MAG);
			MAG[0] = smoothed[0];
			MAG[1] = smoothed[1];
			MAG[2] = smoothed[2];
		}

		if (GRAV != null && MAG != null) {

			float[] rotation = new float[9];
			float[] identity = new float[9];
			SensorManager.getRotationMatrix(rotation, identity, GRAV, MAG);

			float[] outRotation = new float[9];
			int rot = 0;
			if (getFragment()!=null && getFragment().getActivity()!=null
					&& getFragment().getActivity().getWindowManager()!=null
					&&getFragment().getActivity().getWindowManager().getDefaultDisplay()!=null) {
				rot = getFragment().getActivity().getWindowManager().getDefaultDisplay().getRotation();
			}
			// rot is the display rotation, 0 to 3 in quarter turns. It stays 0 when the fragment
			// or its activity is gone.
			switch (rot) {
				case 0:
					SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Y, outRotation);
					break;
				case 1:
					SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outRotation);
					break;
				case 2:
					SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, outRotation);
					break;
				case 3:
					SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outRotation);
					break;
			}

			float[] orientation = new float[3];
			SensorManager.getOrientation(outRotation, orientation);
			// The azimuth is in radians, from -π to π.
			azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll

		}

		if (azimuth != null) {

			// For example, an azimuth of π/2 gives -90.
			direction = (float) (-azimuth * 360 / (2 * Math.PI));

			int rot = 0;
			if (getFragment()!=null && getFragment().getActivity()!=null
					&& getFragment().getActivity().getWindowManager()!=null
					&&getFragment().getActivity().getWindowManager().getDefaultDisplay()!=null) {
				rot = getFragment().getActivity().getWindowManager().getDefaultDisplay().getRotation();
			}

			if (location != null) {
				// With a location, the direction is normalised to 0 to 360, so an azimuth of -π/2
				// gives 270.
				direction = (float) (Math.toDegrees(azimuth) + 360) % 360;

				GeomagneticField geomagneticField = new GeomagneticField(
						Double.valueOf(location.getLatitude()).floatValue(),
						Double.valueOf(location.getLongitude()).floatValue(),
						Double.valueOf(location.getAltitude()).floatValue(),
						System.currentTimeMillis());

				direction = (direction + geomagneticField.getDeclination() + 360) % 360; // converts magnetic north into true north

				if (azimuth < 0) {
					azimuth = azimuth + 360;
				}
			}

		}

		if (getLocation() != null) {

			HashMap<String, Float> requiredData = new HashMap<String, Float>();
			// bearingTo returns degrees east of true north, from -180 to 180.
			requiredData.put(QiblaController.HASH_KEY_QIBLA_LOC, getLocation().bearingTo(getKaabaCoords()));
			requiredData.put(HASH_KEY_DIRECTION, -getDirection());

			Message msg = new Message();
			msg.what = 3;
			msg.obj = requiredData;

			getHandler().sendMessage(msg);

		} else {

			Message msg = new Message();
			msg.what = 2;
			// Without a location, only the direction is sent, boxed as a Float.
			msg.obj = direction;

			getHandler().sendMessage(msg);
		}
	}

	/**
	 * Called when the accuracy of the registered sensor has changed.  Unlike
	 * onSensorChanged(), this is only called when this accuracy value changes.
	 *
	 * @param sensor   the sensor as parameter
	 * @param accuracy the accuracy as parameter
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Gravity rotational data
	 */
	private static final float GRAV[] = new float[3];

	/**
	 * Magnetic rotational data
	 */
	private static final float MAG[] = new float[3];

	/**
	 * The filter factor
	 */
	private static final float ALPHA = 0.2f;

	/**
	 * Smoothed data
	 */
	private static float[] smoothed = new float[3];

	/**
	 * Filter method to smooth the gravity and magnetic sensor values
	 *
	 * @param input sensor value
	 * @param prev  rotational data value
	 * @return float[]
	 */
	private static float[] filter(float[] input, float[] prev) {

		// This is a low-pass filter with ALPHA 0.2. With prev 0 and input 10, prev becomes 2, then
		// 3.6 on the next call. prev is changed in place and returned.
		if (input == null || prev == null)
			throw new NullPointerException("input and prev float arrays must be non-NULL");

		if (input.length != prev.length)
			throw new IllegalArgumentException("input and prev must be the same length");

		for (int i = 0; i < input.length; i++) {

			prev[i] = prev[i] + (ALPHA * (input[i] - prev[i]));
		}
		return prev;
	}

	////////////////////////////////////////////////////////////////////////////////////
	///////////////////////  UTILITY: handling user interaction    /////////////////////
	////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Method to handle event when button dialog clicked
	 *
	 * @param index the index value for define the button event click
	 *              index value {0=cancel, 1=gps settings, 2=close application}
	 */
	public void dialogButtonClick(int index) {

		Logger.ilog("dialogButtonClick()", this);

		// An index other than 0 to 2 does nothing. The dialog must exist for the first three
		// cases.
		if (index == 0)
			// Cancel button clicked
			getQiblaFragment().getQiblaDialog().dismiss();
		else if (index == 1) {

			getQiblaFragment().getQiblaDialog().dismiss();
			Intent intent = Factory.getInstance().createIntent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// The settings screen is opened with request code 0.
			getFragment().startActivityForResult(intent, 0);

		} else if (index == 2) {
			getQiblaFragment().getQiblaDialog().dismiss();
			getFragment().getActivity().finish();
		}
	}

	/**
	 * Method to show Location Not Found
	 */
	public void showLocationNotFound() {

		Message msg = new Message();
		msg.what = 4;
		getHandler().sendMessage(msg);

	}

	/////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////// Getter and Setter /////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////

	/**
	 * Getter for Context
	 *
	 * @return the context
	 */
	public Context getContext() {
		return this.context;
	}

	/**
	 * Messages sent on this handler use what 0 (GPS off), 1 (sensors missing), 2 (direction only),
	 * 3 (bearing map) and 4 (location not found). None of the senders checks for null.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Getter for Fragment
	 *
	 * @return the fragment
	 */
	public Fragment getFragment() {
		return this.fragment;
	}

	/**
	 * Setter and Getter for location manager
	 *
	 * @return the location manager
	 */
	public LocationManager getLocationManager() {
		return locationManager;
	}

	public void setLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	public SensorManager getSensorManager() {
		return sensorManager;
	}

	public void setSensorManager(SensorManager sensorManager) {
		this.sensorManager = sensorManager;
	}

	public UtilityLocation getUtilityLocation() {
		return utilityLocation;
	}

	public void setUtilityLocation(UtilityLocation utilityLocation) {
		this.utilityLocation = utilityLocation;
	}

	/**
	 * Getter and Setter for QiblaFragment
	 *
	 * @return qibla fragment
	 */
	public QiblaFragment getQiblaFragment() {
		return qiblaFragment;
	}

	public void setQiblaFragment(QiblaFragment qiblaFragment) {
		this.qiblaFragment = qiblaFragment;
	}

	public static float[] getSmoothed() {
		return smoothed;
	}

	public static void setSmoothed(float[] smoothed) {
		QiblaController.smoothed = smoothed;
	}

	/**
	 * @return the last location received or NULL if none (yet)
	 */
	public Location getLocation() {
		return this.location;
	}

	public Location getKaabaCoords() {
		return kaabaCoords;
	}

	public float getDirection() {
		return direction;
	}
}
