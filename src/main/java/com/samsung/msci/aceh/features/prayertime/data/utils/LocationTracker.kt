/*
 * Gets one current device location from the fused location provider and delivers it to a
 * LocationUpdateListener, running the permission flow when needed. A tracker built for a fragment
 * or activity registers two result launchers, one for the permission dialog and one for the app
 * settings screen. Both results lead back to requestCurrentLocation once coarse location is
 * granted, or to listener.onLocationFailed otherwise. Each new request cancels the previous one
 * through its token source, and stopLocationUpdates cancels whatever request is outstanding.
 * Fetched locations, and null when the location task fails, reach the listener through
 * onLocationReceived.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource

/**
 * The lint permission check is suppressed because both fetch methods check ACCESS_COARSE_LOCATION
 * with checkSelfPermission before calling getCurrentLocation.
 */
@SuppressLint("MissingPermission")
class LocationTracker {
    /**
     * Null for trackers built from a plain Context, in which case openAppSettings does nothing.
     */
    private var settingsLauncher: ActivityResultLauncher<Intent>? = null
    private lateinit var listener: LocationUpdateListener

    private lateinit var locationClient: FusedLocationProviderClient
    /**
     * Token of the request in flight; it is replaced on every fetch, so an older request is
     * cancelled when a newer one starts.
     */
    private var cancellationSource: CancellationTokenSource? = null
    private lateinit var context: Context

    companion object {}

    /**
     * registerForActivityResult must run before the fragment is started, so build this during
     * fragment creation; requireContext also needs the fragment to be attached.
     */
    constructor(fragment: Fragment, listener: LocationUpdateListener) {
        this.context = fragment.requireContext()
        permissionLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { accepted ->
            onFragmentPermissionResult(listener, accepted)
        }

        settingsLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onFragmentActivityResult(listener, result)
        }
        this.listener = listener
        this.locationClient = LocationServices.getFusedLocationProviderClient(this.context)
    }
    /**
     * Same as the fragment form, but the launchers are registered on the activity, which must not
     * yet be started.
     */
    constructor(activity: ComponentActivity, listener: LocationUpdateListener) {
        this.context = activity
        permissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { accepted ->
            onPermissionResult(listener, accepted)
        }

        settingsLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onActivityPermissionResult(listener, result)
        }
        this.listener = listener
        this.locationClient = LocationServices.getFusedLocationProviderClient(this.context)
    }

    /**
     * No launchers are registered here, so requestPermissions and openAppSettings do nothing, and
     * requestCurrentLocation without permission ends without calling the listener.
     * fetchCurrentLocation instead reports the missing permission through
     * listener.onLocationFailed. The application context is kept.
     */
    constructor(context: Context, listener: LocationUpdateListener) {
        this.context = context.applicationContext
        this.listener = listener
        this.locationClient = LocationServices.getFusedLocationProviderClient(context)
    }
    /**
     * Only the coarse grant decides the outcome, so a user who allows approximate but not precise
     * location still gets a coarse fix. A missing key counts as denial, because null == true is
     * false.
     */
    private fun onPermissionResult(listener: LocationUpdateListener,accepted: Map<String, @JvmSuppressWildcards Boolean>) {
        for ((key, value) in accepted)
            Log.d("BG_LOC", "$key: $value")

        val granted = accepted.get(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (granted == true) {
            requestCurrentLocation()
        } else {
            listener.onLocationFailed()
        }
    }
    /**
     * The settings screen returns no grant map, so the permission is read again with
     * checkSelfPermission after the user comes back; the ActivityResult itself is ignored.
     */
    private fun onActivityPermissionResult(listener: LocationUpdateListener, result: ActivityResult) {
        val available = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        )

        if (available == PackageManager.PERMISSION_GRANTED) {
            requestCurrentLocation()
        } else {
            listener.onLocationFailed()
        }
    }
    /**
     * Fragment counterpart of onPermissionResult, with identical handling.
     */
    private fun onFragmentPermissionResult(listener: LocationUpdateListener,accepted: Map<String, @JvmSuppressWildcards Boolean>) {
        for ((key, value) in accepted)
            Log.d("BG_LOC", "$key: $value")

        val granted = accepted.get(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (granted == true) {
            requestCurrentLocation()
        } else {
            listener.onLocationFailed()
        }
    }
    /**
     * Fragment counterpart of onActivityPermissionResult, re-reading the permission after
     * returning from settings.
     */
    private fun onFragmentActivityResult(listener: LocationUpdateListener, result: ActivityResult) {
        val available = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        )

        if (available == PackageManager.PERMISSION_GRANTED) {
            requestCurrentLocation()
        } else {
            listener.onLocationFailed()
        }
    }
    /**
     * Null for Context-built trackers, so the safe call below skips the launch.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Asks for fine and coarse location together; the result callback goes on to fetch as long as
     * coarse is granted.
     */
    fun requestPermissions() {
        val perms = mutableListOf<String>()
        perms.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        perms.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissionLauncher?.launch(perms.toTypedArray())
    }

    private fun onLocationReceived(location: Location?) {
        Log.d("BG_LOC", "${javaClass.simpleName}::requestLocationUpdates::success:: $location")
        listener.onLocationReceived(location)
    }
    /**
     * A failed location task is reported as a null location; listener.onLocationFailed is used
     * only when the permission is missing or denied.
     */
    private fun onLocationFailed(e: Exception) {
        Log.e("BG_LOC", "${javaClass.simpleName}::requestLocationUpdates::failed:: $e")
        listener.onLocationReceived(null)
    }
    /**
     * Used by fetchCurrentLocation; these two behave like onLocationReceived and onLocationFailed.
     */
    private fun onLocationUpdated(location: Location?) {
        Log.d("BG_LOC", "${javaClass.simpleName}::requestLocationUpdates::success:: $location")
        this.listener.onLocationReceived(location)
    }
    private fun onLocationError(e: Exception) {
        Log.e("BG_LOC", "${javaClass.simpleName}::requestLocationUpdates::failed:: $e")
        listener.onLocationReceived(null)
    }

    /**
     * Opens this app's details page in system settings; when the user returns, the settings
     * callback re-checks the permission and either fetches or fails.
     */
    fun openAppSettings() {
        val appSettingsIntent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null)
        )
        settingsLauncher?.launch(appSettingsIntent)
    }

    /**
     * Trigger a single location update.
     */
    fun requestCurrentLocation() {
        Log.d("BG_LOC", "${javaClass.simpleName}::requestLocationUpdates")

        // cancel any existing CancellationSource
        cancellationSource?.cancel()

        // Kept in the field so the next fetch or stopLocationUpdates can cancel this request.
        val cancellationSource = CancellationTokenSource()
        this.cancellationSource = cancellationSource

        // Waits at most 20 s for a fix and accepts a cached one up to 5 s old;
        // GRANULARITY_PERMISSION_LEVEL gives a precise result only when fine location is granted,
        // otherwise coarse.
        val request = CurrentLocationRequest.Builder()
            .setDurationMillis(20000L)
            .setMaxUpdateAgeMillis(5000L)
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
            .build()

        val coarseLocationPermission = ContextCompat.checkSelfPermission(
            context, android.Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // Without the permission this asks for it, and on grant the permission callback calls this
        // method again, so the fetch resumes with no further action from the caller.
        if (coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            val currentLocation = locationClient.getCurrentLocation(request, cancellationSource.token)

            currentLocation
                .addOnSuccessListener { location: Location?  ->
                    onLocationReceived(location)
                }
                .addOnFailureListener { e: Exception ->
                    onLocationFailed(e)
                }
        } else {
            Log.d("BG_LOC", "${javaClass.simpleName}::requestLocationUpdates::permissionNotGranted")
            this.requestPermissions()
        }
    }


    /**
     * Sends the same request as requestCurrentLocation but never prompts: with no coarse
     * permission it calls listener.onLocationFailed at once.
     */
    fun fetchCurrentLocation() {
        Log.d("BG_LOC", "${javaClass.simpleName}::requestLocationUpdates")

        // cancel any existing CancellationSource
        cancellationSource?.cancel()

        val cancellationSource = CancellationTokenSource()
        this.cancellationSource = cancellationSource

        val request = CurrentLocationRequest.Builder()
            .setDurationMillis(20000L)
            .setMaxUpdateAgeMillis(5000L)
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
            .build()

        val coarseLocationPermission = ContextCompat.checkSelfPermission(
            context, android.Manifest.permission.ACCESS_COARSE_LOCATION
        )

        if (coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            val currentLocation = locationClient.getCurrentLocation(request, cancellationSource.token)

            currentLocation
                .addOnSuccessListener { location: Location?  ->
                    onLocationUpdated(location)
                }
                .addOnFailureListener { e: Exception ->
                    onLocationError(e)
                }
        } else {
            this.listener.onLocationFailed()
        }
    }

    /**
     * Stop any outstanding location update requests.
     */
    fun stopLocationUpdates() {
        Log.d("BG_LOC", "${javaClass.simpleName}::removeUpdates")
        // Cancels only the request tracked in cancellationSource; cancelling a token whose request
        // has already finished has no effect, so repeated calls are harmless.
        this.cancellationSource?.cancel()
    }
}
