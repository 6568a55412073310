/*
 * Turns the device location and compass sensors into a Qibla direction for a screen. A location
 * tracker delivers fixes to onLocationReceived. Accelerometer and magnetic-field readings are
 * smoothed by a low-pass filter and give a heading from a rotation matrix remapped for the screen
 * rotation. Results go to the Handler as Message codes: 0 GPS off, 1 compass sensors missing, 2 a
 * bare heading before any fix, 3 a map with the Kaaba bearing and negated heading, 4 stop.
 * initSensors must run before registerSensors, which onLocationReceived also calls. The filtered
 * arrays live in the companion object and are shared by all instances.
 */
package ui.prayer.qibla

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.Surface
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.common.util.CommonUtility
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.utils.AppContainer
import com.samsung.msci.aceh.features.prayertime.data.utils.LocationTracker
import com.samsung.msci.aceh.features.prayertime.data.utils.LocationUpdateListener
import com.samsung.msci.aceh.features.prayertime.presentation.qibla.QiblaFragment
import logging.logMethodCall

// smoothing factor of the low pass filter
private const val LOW_PASS_ALPHA = 0.2f

/**
 * qiblaFragment hosts the location fetcher and receives the degree, arrow rotation, GPS dialog and
 * finish calls.
 */
class QiblaDirectionTracker(
    private val handler: Handler,
    private val fragment: Fragment,
    private var qiblaFragment: QiblaFragment
) : LocationUpdateListener, SensorEventListener {

    private var locationManager: LocationManager? = null

    //sensors
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    /**
     * Null until the first sensor event; afterwards it holds the azimuth that getOrientation
     * reports.
     */
    private var azimuth: Float? = null
    /**
     * In degrees; stays 0 until onSensorChanged runs, and it is the payload of message 2.
     */
    private var heading: Float = 0f
    /**
     * Read once at construction from fragment.context, so it is null if the fragment was not
     * attached then, and every later context!! would throw.
     */
    private val context: Context?
    private var lastLocation: Location? = null
    private var orientationValues = FloatArray(3)
    /**
     * Fixed target for bearingTo; the provider string is only a label.
     */
    private val kaabaLocation = Location("mock").apply {
        latitude = 21.422609
        longitude = 39.826168
    }

    init {
        context = fragment.context
    }

    /**
     * Built at construction with this as listener, so AppContainer.sharedInstance must already be
     * set; fixes and failures come back through onLocationReceived and onLocationFailed.
     */
    private var locationTracker: LocationTracker? =
        AppContainer.sharedInstance!!.createFragmentLocationFetcher(qiblaFragment, this)

    /**
     * The dialog's first action stops updates, shows a toast and closes the screen; the second
     * opens the app settings and leaves the screen open.
     */
    override fun onLocationFailed() {
        CommonUtility.showLocationPermissionDialog(fragment.requireActivity(), {
            it.dismiss()
            locationTracker!!.stopLocationUpdates()
            Toast.makeText(
                context!!,
                context.getString(R.string.location_permission_not_granted_toast),
                Toast.LENGTH_LONG
            ).show()
            qiblaFragment.finishScreen()
        }, {
            locationTracker!!.openAppSettings()
            it.dismiss()
        })
    }

    /**
     * A non-null fix re-registers the sensors and becomes lastLocation, which switches
     * onSensorChanged to message 3 and enables the declination correction; it then hands longitude
     * and latitude to the fragment. A null fix only shows a toast and keeps the previous location.
     */
    override fun onLocationReceived(location: Location?) {
        Log.d("BG_LOC", this::class.java.simpleName + "::onLocationChanged")
        if (location != null) {
            registerSensors()
            lastLocation = location
            qiblaFragment.setQiblaDegree(location.longitude)
            qiblaFragment.setArrowRotation(location.latitude)

        } else {
            Toast.makeText(
                context!!,
                context.resources.getString(R.string.toast_location_not_found),
                Toast.LENGTH_LONG
            ).show()
        }
    }


    /**
     * Only the GPS provider counts; when it is off, message 0 is sent and false is returned.
     */
    fun isLocationEnabled(): Boolean {
        locationManager =
            context!!.getSystemService(Context.LOCATION_SERVICE)
                    as LocationManager
        if (!locationManager!!.isProviderEnabled(
                LocationManager.GPS_PROVIDER)) {
            val m1 = Message()
            m1.what = 0
            handler.sendMessage(m1)
            return false
        }
        return true
    }

    /**
     * Both the accelerometer and compass features are required; if either is absent, message 1 is
     * sent and false is returned.
     */
    fun hasCompassSensors(): Boolean {
        val packageManager = context!!.packageManager
        val containsAccelerometer =
            packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
        val containsMagnetometer =
            packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
        if (!containsAccelerometer || !containsMagnetometer) {
            val m2 = Message()
            m2.what = 1
            handler.sendMessage(m2)
            return false
        }
        return true
    }

    /**
     * Values other than 0, 1 and 2 do nothing.
     */
    fun onDialogButtonClick(from: Int) {
        logMethodCall("dialogButtonClick()", this)
        // 1 opens the location source settings; 0 and 2 close the dialog and the screen
        when (from) {
            0 -> {
                qiblaFragment.getGpsDialog().dismiss()
                qiblaFragment.finishScreen()
            }
            1 -> {
                qiblaFragment.getGpsDialog().dismiss()
                val intentAction = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                qiblaFragment.getActivityLauncher().launch(
                    AppContainer.sharedInstance!!.createIntentForAction(intentAction))
            }
            2 -> {
                qiblaFragment.getGpsDialog().dismiss()
                qiblaFragment.finishScreen()
            }
        }
    }


    fun getFragment(): Fragment? {
        return fragment
    }

    fun getSensor(event: SensorEvent): Sensor {
        return event.sensor
    }


    fun getSensorValues(event: SensorEvent): FloatArray {
        return event.values
    }

    /**
     * The sensor manager and default sensors are set before the location request, because
     * onLocationReceived re-registers through sensorManager!!.
     */
    fun initSensors() {
        logMethodCall("initAllSensor()", this)
        sensorManager = context!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        registerSensors()
        locationTracker!!.requestCurrentLocation()
    }

    fun registerSensors() {
        // Both sensors report to this same listener at the game rate.
        sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
        sensorManager!!.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME)
    }

    /**
     * Null-safe, so it can run before initSensors; unregisterListener(this) drops both sensors at
     * once.
     */
    fun removeSensors() {
        logMethodCall("removeAllSensor()", this)
        Log.d("BG_LOC", this::class.java.simpleName + "::stopUpdateLocation")
        locationTracker?.stopLocationUpdates()
        sensorManager?.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        // lowPass() should be always on top
        if (getSensor(event).type
            == Sensor.TYPE_ACCELEROMETER) {
            // lowPass updates gravity in place and returns that same array.
            orientationValues = lowPass(getSensorValues(event), gravity)
            gravity[0] = orientationValues[0]
            gravity[1] = orientationValues[1]
            gravity[2] = orientationValues[2]
        } else if (getSensor(event).type
            == Sensor.TYPE_MAGNETIC_FIELD) {
            orientationValues = lowPass(getSensorValues(event), geomagnetic)
            geomagnetic[0] = orientationValues[0]
            geomagnetic[1] = orientationValues[1]
            geomagnetic[2] = orientationValues[2]
        }

        val R = FloatArray(9)
        val I = FloatArray(9)
        SensorManager.getRotationMatrix(R, I, gravity, geomagnetic)

        val outR = FloatArray(9)
        // Perform the remap following the device rotation
        when (currentRotation()) {
            // Each case remaps the axes so the azimuth follows the screen's current orientation; a
            // rotation value outside these four leaves outR all zeros.
            Surface.ROTATION_0 ->
                SensorManager.remapCoordinateSystem(R,
                    SensorManager.AXIS_X, SensorManager.AXIS_Y, outR)
            Surface.ROTATION_90 ->
                SensorManager.remapCoordinateSystem(R,
                    SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR)
            Surface.ROTATION_180 ->
                SensorManager.remapCoordinateSystem(R,
                    SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, outR)
            Surface.ROTATION_270 ->
                SensorManager.remapCoordinateSystem(R,
                    SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR)
        }

        val orientation = FloatArray(3)
        // getOrientation fills azimuth, pitch and roll in radians, with the azimuth in [-π, π].
        SensorManager.getOrientation(outR, orientation)
        azimuth = orientation[0]

        // Without a location, heading is the negated azimuth in degrees, e.g. π/2 rad gives -90.
        // With a location, heading is recomputed from the non-negated azimuth plus the local
        // declination and wrapped to [0, 360), e.g. 1.0 rad (57.3°) with a declination of 2° gives
        // 59.3.
        azimuth?.let {
            heading = ((-it * 360) / (2 * Math.PI)).toFloat()

            // Correct the azimuth according to current location
            lastLocation?.let { location ->
                val geomagneticField = GeomagneticField(
                    location.latitude.toFloat(),
                    location.longitude.toFloat(),
                    location.altitude.toFloat(),
                    System.currentTimeMillis())

                // Heading from true north: the magnetic azimuth plus the declination here.
                heading = (Math.toDegrees(it.toDouble()) + geomagneticField.declination + 360).toFloat() % 360

                azimuth = azimuth!! + geomagneticField.declination

                if (azimuth!! < 0) {
                    azimuth = azimuth!!+360
                }
            }
        }

        // bearingTo gives the initial bearing in degrees east of true north, in (-180, 180].
        // Without any fix, message 2 carries only the heading as a Float.
        lastLocation?.let {
            val bearing = it.bearingTo(kaabaLocation) // Bearing from current location to Kaaba
            val data: MutableMap<String, Any> = HashMap()
            data["qibla_location"] = bearing
            data["direction"] = (-heading) //for correct rotation

            val m3 = Message()
            m3.what = 3
            m3.obj = data
            handler.sendMessage(m3)
        } ?: run {
            val m2 = Message()
            m2.what = 2
            m2.obj = heading
            handler.sendMessage(m2)
        }
    }

    /**
     * The context check runs before requireActivity, so a detached fragment falls back to
     * ROTATION_0 instead of throwing.
     */
    private fun currentRotation(): Int {
        return if (getFragment() != null &&
            getFragment()!!.context != null &&
            getFragment()!!.requireActivity().windowManager != null &&
            getFragment()!!.requireActivity().windowManager.defaultDisplay != null
        ) {
            getFragment()!!.requireActivity().windowManager.defaultDisplay.rotation
        } else {
            Surface.ROTATION_0
        }
    }

    /**
     * Message 4 carries no payload.
     */
    fun sendStopMessage() {
        val m4 = Message()
        m4.what = 4
        handler.sendMessage(m4)
    }

    companion object {
        /**
         * Shared by every instance and kept between screens, so a new tracker starts from earlier
         * filtered readings; both begin as zeros.
         */
        private val gravity = FloatArray(3)
        private val geomagnetic = FloatArray(3)

        // Use low pass to smooth Sensor values
        private fun lowPass(input: FloatArray?, prev: FloatArray?): FloatArray {
            // Null or mismatched lengths throw before any element of prev is changed.
            if (input == null || prev == null) throw NullPointerException(
                "input and prev float arrays must be non-NULL")
            if (input.size != prev.size) throw IllegalArgumentException(
                "input and prev must be the same length")

            // Exponential smoothing: each element moves 20% of the way toward the new reading,
            // e.g. prev 0 and input 9.8 give 1.96, then 3.528 on a second identical sample.
            for (i in input.indices) {
                prev[i] = prev[i] + (input[i] - prev[i]) * LOW_PASS_ALPHA
            }

            // Returns prev itself rather than a new array.
            return prev
        }
    }
}
