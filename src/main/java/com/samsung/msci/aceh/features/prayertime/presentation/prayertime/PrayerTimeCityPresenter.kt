/*
 * Drives a prayer-time city-selection screen by posting results to the fragment as Handler
 * messages. For the city list, it either reads a cached JSON string from preferences or starts a
 * CityListTask, then parses the list and sorts it by country. For automatic detection,
 * refreshLocation asks the LocationTracker for a fix, and onLocationReceived starts a GeocodeTask.
 * That task reverse-geocodes off the main thread, falls back to a network city search by
 * coordinates, and saves the result through PrayerTimeController. Most failure paths uncheck the
 * detection switch and end in stopLocationUpdates. Fragment views are changed directly, so these
 * calls belong on the UI thread while the fragment is attached.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.AsyncTask
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity

import com.airbnb.lottie.LottieAnimationView
import com.android.volley.VolleyError
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.model.City
import com.samsung.msci.aceh.features.prayertime.data.utils.AppContainer
import com.samsung.msci.aceh.features.prayertime.data.utils.CityListTask
import com.samsung.msci.aceh.features.prayertime.data.utils.LocationTracker
import com.samsung.msci.aceh.features.prayertime.data.utils.LocationUpdateListener
import com.samsung.msci.aceh.features.prayertime.data.utils.NetworkHelper
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils

import apiconfig.LanguageHelper
import logging.Logger

import app.common.util.CommonUtility

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.IOException
import java.util.Collections
import java.util.Locale

class PrayerTimeCityPresenter(
    val handler: Handler,
    private val fragment: PrayerTimeCityFragment,
    var activity: FragmentActivity
) : LocationUpdateListener {
    /**
     * Assigned only inside isLocationEnabled, which fetches the system service on every call.
     */
    private var locationManager: LocationManager? = null
    /**
     * Built at construction with this presenter as its listener, so AppContainer.sharedInstance
     * must already exist or construction throws.
     */
    var controller: LocationTracker? =
        AppContainer.sharedInstance!!.createLocationFetcher(activity, this)
        private set
    var cityListTask: CityListTask? = null
        private set
    var geocodeTask: GeocodeTask? = null
        private set
    private var timeoutTimer: CountDownTimer? = null


    /**
     * Actual Business Logic
     */

    fun setResultCity(resultCity: City) {
        Logger.log("setResultState()", this)
        // Only a non-empty name triggers saving; latCity and longCity are then required to be
        // non-null because of the !! operators.
        if (resultCity.cityName?.isNotEmpty() == true) {
            // Message 1 goes out before the save starts, and message 2 is posted on the UI thread
            // once the refresh callback reports back.
            handler.sendEmptyMessage(1)
            PrayerTimeController.saveLocation(
                resultCity.longCity!!,
                resultCity.latCity!!,
                resultCity.cityName,
                resultCity.countryId,
                resultCity.cityName!!,
                object : PrayerTimeUtility.RefreshCallback {
                    override fun onResult(resultObject: Any?) {
                        activity.runOnUiThread {
                            handler.sendEmptyMessage(2)
                        }
                    }
                },
                activity
            )
        }
        // The activity result is RESULT_CANCELED whether or not a city was saved above.
        val i = AppContainer.sharedInstance!!.createIntent()
        activity.setResult(Activity.RESULT_CANCELED, i)
    }

    /**
     * Unchecked shows the "warning on" view, uses the active background and bold font, and hides
     * the city card with INVISIBLE so its space is kept. Checked reverses each of these settings.
     */
    fun applySelectedState(isChecked: Boolean) {
        if (!isChecked) {
            fragment.cityCard.visibility = View.INVISIBLE
            fragment.automaticDetectionWarningOn.visibility = View.VISIBLE
            fragment.automaticDetectionWarningOff.visibility = View.GONE
            fragment.automaticDetectionContainer.setBackgroundColor(fragment.resources.getColor(R.color.active_bg_color))
            fragment.automaticDetectionText.setTextColor(fragment.resources.getColor(R.color.selected_text))
            fragment.automaticDetectionText.typeface =
                ResourcesCompat.getFont(activity, R.font.oneui_bold)
        } else {
            fragment.cityCard.visibility = View.VISIBLE
            fragment.automaticDetectionWarningOn.visibility = View.GONE
            fragment.automaticDetectionWarningOff.visibility = View.VISIBLE
            fragment.automaticDetectionContainer.setBackgroundColor(
                fragment.resources.getColor(
                    R.color.inactive_bg_color
                )
            )
            fragment.automaticDetectionText.setTextColor(fragment.resources.getColor(R.color.normalText))
            fragment.automaticDetectionText.typeface =
                ResourcesCompat.getFont(activity, R.font.oneui_regular)
        }
    }


    /**
     * Location
     */
    companion object

    /**
     * Message 2 is sent first on every call. Each later step checks for null, so a repeat call
     * only resends the message and re-cancels the task and tracker. The timer is cleared only when
     * a controller exists.
     */
    fun stopLocationUpdates() {
        handler.sendEmptyMessage(2)
        if (geocodeTask != null) {
            geocodeTask!!.cancel(true)
        }
        if (controller != null) {
            controller!!.stopLocationUpdates()
            timeoutTimer?.let {
                it.cancel()
                timeoutTimer = null
            }
        }
    }

    /**
     * The first dialog callback unchecks the switch, shows a toast and stops updates. The second
     * opens the app settings through the controller and leaves the switch as it is.
     */
    override fun onLocationFailed() {
        CommonUtility.showLocationPermissionDialog(
            fragment.requireActivity(),
            { dialog ->
                dialog.dismiss()
                fragment.automaticDetectionSwitch.isChecked = false
                Toast.makeText(activity, activity.getString(R.string.location_permission_not_granted_toast), Toast.LENGTH_SHORT).show()
                this.stopLocationUpdates()
            },
            { dialog ->
                controller!!.openAppSettings()
                dialog.dismiss()
            })

    }

    /**
     * A non-null fix starts a fresh GeocodeTask whose reference replaces the previous one. A null
     * fix shows a toast, unchecks the switch and stops updates.
     */
    override fun onLocationReceived(location: Location?) {
        Log.d("BG_LOC", "${PrayerTimeCityPresenter::class.java.simpleName}::onLocationChanged: $location")
        if (location != null) {
            geocodeTask = GeocodeTask(activity, location.latitude, location.longitude)
            geocodeTask?.execute()
        } else {
            Log.d("BG_LOC", "${PrayerTimeCityPresenter::class.java.simpleName}::will stopUpdateLocation")
            Toast
                .makeText(
                    activity,
                    activity.resources.getString(R.string.toast_location_not_found),
                    Toast.LENGTH_LONG
                )
                .show()
            fragment.automaticDetectionSwitch.isChecked = false
            stopLocationUpdates()
        }
    }

    /**
     * Returns true when either the GPS or the network provider is on. For example, GPS off with
     * network on still returns true.
     */
    fun isLocationEnabled(): Boolean {
        locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Check for GPS and network providers
        return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
    /**
     * Only "in" is rewritten, to "id"; initData passes "en", which comes back unchanged.
     */
    fun mapLanguageCode(n: String): String {
        return if (n == "in") {
            "id"
        } else n
    }

    /**
     * Inner class, so it reaches the presenter's fragment and handler. Its own activity field
     * shadows the presenter's, which is why some calls qualify it with
     * this@PrayerTimeCityPresenter. latitude and longitude are mutable because doInBackground and
     * the network response can replace them.
     */
    inner class GeocodeTask(
        var activity: Activity,
        var latitude: Double,
        var longitude: Double
    ) : AsyncTask<String, Void, City>() {
        /**
         * Runs on the UI thread after doInBackground. The "SP_KEY_URL_BASED_API" preference must
         * be set, or the !! throws. A null result means the geocoder found nothing usable, so the
         * city is looked up by coordinates over the network instead.
         */
        override fun onPostExecute(result: City?) {
            super.onPostExecute(result)
            val urlBasedAPI =
                PrefsUtils.getString2(this@PrayerTimeCityPresenter.activity, "SP_KEY_URL_BASED_API")!!
            val baseUrlBasedCall =
                PrayerTimeUtility.buildCitySearchUrl(urlBasedAPI, latitude, longitude, null)
            val currentCity = City()
            if (result == null)
            {
                NetworkHelper.getInstance()
                    .fetchJsonAsync(this@PrayerTimeCityPresenter.activity, baseUrlBasedCall,object :
                        NetworkHelper.JsonCallback {
                        override fun onSuccess(response: String) {
                            try {
                                JSONObject(response).let {
                                    // Missing response fields keep the current values. Without
                                    // "name", latitude -6.2 and longitude 106.816666 become
                                    // "-6.20000, 106.81667", and the English locale keeps a dot as
                                    // the decimal separator.
                                    latitude = if (it.has("latitude")) it.getDouble("latitude") else latitude
                                    longitude = if (it.has("longitude")) it.getDouble("longitude") else longitude
                                    currentCity.latCity = latitude
                                    currentCity.longCity= longitude
                                    currentCity.cityName = if (it.has("name"))
                                        it.getString("name") else String.format(Locale("en","en"),"%.5f, %.5f", latitude,longitude)
                                    currentCity.countryName = if (it.has("countryName"))
                                        it.getString("countryName") else "UNKNOWN"
                                    currentCity.countryId = if (it.has("country"))
                                        it.getString("country") else "UNKNOWN"
                                    currentCity.subAdminArea= currentCity.cityName!!
                                }
                            } catch (e: JSONException) {
                                // the partly filled city is still handed on below
                            }
                            finally {
                                // Runs in finally, so a JSONException midway still hands on
                                // whatever fields were filled before it.
                                handleCityResult(currentCity)
                            }
                        }
                        // On a network error the city is passed on with none of its fields filled
                        // here.
                        override fun onError(error: VolleyError) {
                           handleCityResult(currentCity)
                        }
                    })
            }
            else {
                // Copies the geocoder's names but takes the coordinates from this task, which
                // doInBackground may have replaced with the address's own position.
                currentCity.cityName = result.cityName
                currentCity.countryName = result.countryName
                currentCity.countryId = result.countryId
                currentCity.subAdminArea = result.subAdminArea
                currentCity.latCity = latitude
                currentCity.longCity = longitude
                handleCityResult(currentCity)
            }
        }
        init{
            setup()
        }
        private fun setup() {}
        /**
         * A missing application context unchecks the switch and stops updates. A non-empty name is
         * saved even when the country is "UNKNOWN"; that case only adds a toast. Updates stop from
         * the save callback, not directly.
         */
        private fun handleCityResult(city: City) {
            val appContext = activity.applicationContext
            if (appContext == null) {
                fragment.automaticDetectionSwitch.isChecked = false
                stopLocationUpdates()
                return
            }
            if (city.cityName?.isNotEmpty() == true) {
                if (city.countryName == "UNKNOWN") {
                    Toast
                        .makeText(
                            this@PrayerTimeCityPresenter.activity,
                            appContext.resources.getString(R.string.toast_location_not_found),
                            Toast.LENGTH_LONG
                        )
                        .show()
                }
                // subAdminArea is passed where setResultCity passes the city name, so the saved
                // display text can be the wider area.
                PrayerTimeController.saveLocation(
                    city.longCity!!,
                    city.latCity!!,
                    city.cityName,
                    city.countryId,
                    city.subAdminArea!!,
                    object : PrayerTimeUtility.RefreshCallback {
                        override fun onResult(resultObject: Any?) {
                            // Here activity resolves to the task's own field. runOnUiThread is
                            // needed because stopLocationUpdates touches the handler and tracker
                            // from the callback.
                            activity.runOnUiThread { stopLocationUpdates() }
                        }
                    },
                    this@PrayerTimeCityPresenter.activity
                )
                // Marks the selection as automatic: the stored selected city is set to an empty
                // string and the manual flag is cleared.
                fragment.saveSelectedCity(appContext, "")
                PrefsUtils.putBoolean2(appContext, "is_manual_location", false)
            } else {
                Toast.makeText(this@PrayerTimeCityPresenter.activity, this@PrayerTimeCityPresenter.activity
                    .resources.getString(R.string.toast_location_not_found), Toast.LENGTH_LONG).show()
                fragment.automaticDetectionSwitch.isChecked = false
                stopLocationUpdates()
            }
        }

        /**
         * Geocoder lookups block, hence this background method. There are at most two attempts,
         * each asking for one address. n falls only after an attempt that returns nothing usable,
         * and an IOException ends the loop at once. A null return sends onPostExecute to the
         * network search.
         */
        override fun doInBackground(vararg params: String): City? {
            var geocoder: Geocoder
            var addresses: MutableList<Address>?
            var n = 2
            geocoder = Geocoder(activity, Locale.getDefault())
            // Up to two lookups; an I/O failure ends the search
            while (n > 0) {
                try {
                    addresses = geocoder.getFromLocation(latitude, longitude, 1)
                    Log.d("dana.e", "reverse-geo$addresses")
                    if (addresses != null) {
                        for (address in addresses) {
                            // The name is the first non-null of locality, subLocality,
                            // subAdminArea and adminArea. For example, with locality null and
                            // subLocality "X", the name is "X".
                            val sourceName = if (address.locality != null) address.locality
                            else if (address.subLocality != null) address.subLocality
                            else if (address.subAdminArea != null) address.subAdminArea
                            else if (address.adminArea != null) address.adminArea
                            else null

                            val countryName = if (address.countryName != null) address.countryName else "UNKNOWN"
                            val countryCode = if (address.countryCode != null) address.countryCode else "UNKNOWN"
                            // Falls back to the chosen name, so adminArea is non-null whenever the
                            // name is, which the !! below relies on.
                            val adminArea = if (address.subAdminArea != null) address.subAdminArea else sourceName

                            Log.d("DEBUG LOCATION", "cityName:$sourceName")
                            if (sourceName != null && sourceName.isNotEmpty()) {
                                // An address with a name but no coordinates is skipped. When both
                                // are present, the task's coordinates switch to the address's.
                                if (address.hasLatitude() && address.hasLongitude()) {
                                    longitude = address.longitude
                                    latitude = address.latitude
                                    val currentCity = City()
                                    currentCity.cityName = sourceName
                                    currentCity.countryId = countryCode ?: ""
                                    currentCity.countryName = countryName ?: ""
                                    currentCity.subAdminArea = adminArea!!
                                    return currentCity
                                }
                            }
                        }
                    }
                    n--
                } catch (e: IOException) {
                    e.printStackTrace()
                    break
                }
            }
            return null
        }
    }

    /**
     * A value of 1 dismisses the dialog and launches the location-source settings through the
     * fragment's launcher. Values 0 and 2 both dismiss it and uncheck the switch. Any other value
     * does nothing.
     */
    fun onDialogButtonClick(which: Int) {
        Logger.log("dialogButtonClick()", this)
        when (which) {

            1 -> {
                fragment.gpsDialog.dismiss()
                val i = AppContainer.sharedInstance!!.createIntentForAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                fragment.locationLauncher.launch(i)
            }

            0 -> {
                fragment.gpsDialog.dismiss()
                fragment.automaticDetectionSwitch.isChecked = false
            }

            2 -> {
                fragment.gpsDialog.dismiss()
                fragment.automaticDetectionSwitch.isChecked = false
            }
        }
    }

    /**
     * ApiHelper
     */

    fun readCityListCache(): String? {
        // Returns null when the "citylist" key has never been written.
        return PrefsUtils.getString2(activity, "citylist")
    }


    /**
     * The !! assumes the cache exists; initData calls this only after seeing a non-null value.
     * Passing 1 writes the same string back to the cache.
     */
    fun loadCachedCities() {
        val jsonString = readCityListCache()
        handleCityJson(jsonString!!, 1)
    }

    /**
     * With cache equal to 1, the JSON is stored only if it parsed to at least one city. A message
     * with what 0 carrying the list is sent even when the list is empty. A JSONException is only
     * printed, and then no message is sent.
     */
    fun handleCityJson(jsonString: String, cache: Int) {
        try {
            val cities = parseCityList(jsonString)
            if (cities != null && cities!!.size > 0) {
                if (cache == 1) {
                    PrefsUtils.putString2(
                        activity,
                        "citylist",
                        jsonString
                    )
                }
            }
            val msg = Message()
            msg.what = 0
            msg.obj = cities
            handler.sendMessage(msg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * A new LanguageHelper is built on each call.
     */
    fun getServerConfig(): LanguageHelper{
        return LanguageHelper(activity)
    }

    /**
     * Each call creates a new task and replaces the reference; the task delivers its result
     * through the handler.
     */
    fun fetchCityList(searchUrl: String?) {
        cityListTask = CityListTask.create(activity, handler)
        cityListTask!!.execute(searchUrl)
    }

    fun initData() {
        Logger.log("initData()", this)
        val apiConfig = getServerConfig()
        // For example, this yields baseUrl followed by "cities/ID/en.json".
        val searchUrlFormat = apiConfig.baseUrl + "cities/%s/%s.%s"
        val searchUrl = String.format(
            searchUrlFormat,
            "ID",
            mapLanguageCode("en"),
            "json")
        Log.d("DEBUG", "initData prayertimecitycontorller : $searchUrl")

        val initialCache = readCityListCache()
        // With no cache, message 1 is sent and the list is fetched; otherwise the cached list is
        // parsed and sent without a network call.
        if (initialCache == null) {
            handler.sendEmptyMessage(1)
            fetchCityList(searchUrl)
        } else {
            loadCachedCities()
        }
    }

    /**
     * Builds a non-cancelable dialog with a transparent background, dim amount 0.18 and the
     * loading animation capped by setMaxFrame. It hands the dialog to the fragment but does not
     * show it here.
     */
    fun showProgressDialog(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.custom_spinner_progress_dialog_prayertime, null)

        dialogView.findViewById<LottieAnimationView>(R.id.loading).setMaxFrame(56) // Set max frame

        // Create AlertDialog with the custom view
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setView(dialogView)

        val dialog = alertDialogBuilder.create()

        // Set the dialog background to transparent
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // Dim the area behind the dialog
        dialog.window!!.setDimAmount(0.18f)

        fragment.setDialog(dialog)
    }

    /**
     * The old timer is cancelled but not cleared. The fix arrives later through onLocationReceived
     * or onLocationFailed, and message 6 is sent when no provider is enabled.
     */
    fun refreshLocation(){
        // Check whether a location provider is enabled
        if (isLocationEnabled()) {
            timeoutTimer?.let {
                it.cancel()
            }
            controller!!.requestCurrentLocation()
            handler.sendEmptyMessage(1)
        } else {
            handler.sendEmptyMessage(6)
        }
    }

    /**
     * An empty string gives an empty list, and the result is never null. "code" and "city" are
     * required in each object, or a JSONException is thrown; a missing latitude or longitude
     * defaults to 0.0.
     */
    @Throws(JSONException::class)
    fun parseCityList(jsonString: String): ArrayList<City>? {
        var cityList: ArrayList<City> = ArrayList()
        if (jsonString != ""){
            val jsonArray = JSONArray(jsonString)
            val length = jsonArray.length()
            for (i in 0..<length) {
                val jsonObject = jsonArray.getJSONObject(i)
                val latitude = if (jsonObject.has("latitude")) jsonObject.getDouble("latitude") else 0.0
                val longitude = if (jsonObject.has("longitude")) jsonObject.getDouble("longitude") else 0.0

                val city = City()
                city.id = jsonObject.getString("code")
                // countryId is the text before the first "/", so "ID/123" gives "ID". A code
                // without a slash is used whole.
                city.countryId = jsonObject.getString("code").split("/".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0]
                city.cityName = jsonObject.getString("city")
                city.latCity = latitude
                city.longCity = longitude
                cityList.add(city)
            }
        }
        // Collections.sort is stable, so cities sharing a countryId keep their JSON order.
        Collections.sort(cityList) { first, second -> first.countryId!!.compareTo(second.countryId!!) }
        return cityList
    }



}
