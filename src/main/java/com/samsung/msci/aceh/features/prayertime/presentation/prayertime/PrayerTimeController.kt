/*
 * Drives the prayer-time screen. It computes the day's prayer times, schedules alarms and
 * reminders from stored per-prayer settings, resolves the device location to a city, and reports
 * results to the screen by posting numbered messages to the supplied Handler instead of touching
 * views. A location fix flows from LocationTracker into onLocationReceived, then through the
 * background LocationGeocodeTask (with a server reverse-geocode fallback) into saveLocation, which
 * persists the place, fetches fresh times and calls back into updatePrayerTimes. State is shared
 * mainly through preferences behind PrefsUtils and through lastDate, which loadCurrentDate must
 * set before any path that reads currentDate. Notification consent goes through activity-result
 * launchers registered at construction, and a pending alarm or reminder dialog resumes once
 * consent comes back.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.database.NotificationDatabase
import com.samsung.msci.aceh.features.main.presentation.main.MainSettingActivity
import com.samsung.msci.aceh.features.main.presentation.notification.NotificationActivity
import com.samsung.msci.aceh.features.prayertime.data.model.City
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import com.samsung.msci.aceh.features.prayertime.data.utils.AlarmUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.LocationTracker
import com.samsung.msci.aceh.features.prayertime.data.utils.LocationUpdateListener
import com.samsung.msci.aceh.features.prayertime.data.utils.NotificationHelper
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.AppContainer
import com.samsung.msci.aceh.features.prayertime.data.utils.NetworkHelper
import app.common.util.CommonPrefs
import app.common.util.CommonUtility
import app.common.util.WearableSender
import apiconfig.LanguageHelper
import logging.Logger
import org.json.JSONException
import settings.PrayerSettingData
import org.json.JSONObject
import app.widget2.refreshWidgets
import java.io.File
import java.io.IOException
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Objects

/**
 * Receives location callbacks as the LocationUpdateListener handed to the tracker in init. The
 * fragment supplies the activity-result registrations and badge resources, and the activity
 * supplies the context for preferences, dialogs and system services.
 */
class PrayerTimeController(
    val handler: Handler,
    private val fragment: PrayerTimeFragment,
    private val activity: ComponentActivity
) : LocationUpdateListener {

    companion object {
        /**
         * Looked up again on every access rather than cached; most callers dereference it with !!,
         * so PrefsUtils must already hold an instance when this controller runs.
         */
        private val prefs: PrefsUtils?
            get() = PrefsUtils.getInstance()

        /**
         * Unlike prefs, callers use this with ?., so a missing instance only skips the write in
         * handleVersionResponse.
         */
        val remoteConfig: CommonPrefs?
            get() = CommonPrefs.getInstance()

        /**
         * True only for an instant strictly after today's local midnight and strictly before the
         * next midnight; null gives false. For example, 09:30 today passes and 00:00 tomorrow
         * fails. The alarm and reminder updates use this check to skip scheduling when another day
         * is shown.
         */
        private fun isToday(date: Date?): Boolean {
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            today.set(Calendar.MILLISECOND, 0)

            // The clone is needed because add() mutates its calendar; adding to today directly
            // would move the lower bound forward as well.
            val tomorrow = today.clone() as Calendar
            tomorrow.add(Calendar.DATE, 1)

            return date != null && date.after(today.time) && date.before(tomorrow.time)
        }

        /**
         * Stages the coordinates as strings, plus city and country, on the given editor without
         * committing. Longitude comes first in the parameters, although latitude is written first.
         * The same editor is returned so callers can chain commit() or keep adding values.
         */
        private fun putLocation(
            longitude: Double,
            latitude: Double,
            cityName: String?,
            countryId: String?,
            editor: SharedPreferences.Editor
        ): SharedPreferences.Editor {
            editor.putString("last_location_lat", latitude.toString())
                .putString("last_location_long", longitude.toString())
                .putString("last_city", cityName)
                .putString("last_country_id", countryId)
            return editor
        }

        fun saveLocation(
            longitude: Double,
            latitude: Double,
            cityName: String?,
            countryId: String?,
            subAdminArea: String,
            callback: PrayerTimeUtility.RefreshCallback?,
            context: Context,
            isApi: Boolean = false
        ) {
            // The commit happens only when an editor is returned; the fetch, dialog and wearable
            // steps below still run without one.
            val editor = prefs!!.getEditor(context)
            if (editor != null) {
                putLocation(longitude, latitude, cityName, countryId, editor).commit()
            }
            // The code handed to the fetch is the one last stored under this key, not the
            // countryId argument; when nothing is stored an empty string is passed.
            val countryCode =
                PrefsUtils.getString2(context, "PRAYERTIME_DB_LAST_SAVED_CITY_CODE") ?: ""
            // Upper-cased with the device locale, so "Jakarta Selatan" is sent as "JAKARTA
            // SELATAN".
            val cityNameVal = subAdminArea.uppercase(Locale.getDefault())
            // The refresh callback goes straight to fetchPrayerTimes; the wearable and widget
            // pushes at the end of this method are issued whether or not it has run.
            PrayerTimeUtility.fetchPrayerTimes(
                context,
                latitude, longitude,
                countryCode, true, cityNameVal,
                callback, isApi
            )

            // To check that if user selected another country that detected.
            val alreadyShowed =
                PrefsUtils.getBoolean2(context, "LOCATION_OUTSIDE_INDONESIA_DIALOG_SHOWED")
            // The flag limits the dialog to once per stay outside "ID": it is set right after
            // showing, and cleared when a later save reports "ID", so moving abroad again shows it
            // afresh. A null countryId counts as outside.
            if (countryId != "ID" && !alreadyShowed) {
                CommonUtility.showDialog(
                    context,
                    null,
                    R.string.location_outside_indonesia_dialog_message,
                    R.string.close,
                    { dismissLocationDialog(it) },
                    R.string.settings,
                    { openPrayerTimeSettings(context, it) },
                    null,
                    null,
                    false,
                    null
                )

                PrefsUtils.putBoolean2(
                    context,
                    "LOCATION_OUTSIDE_INDONESIA_DIALOG_SHOWED",
                    true
                )
            } else if (countryId == "ID") {
                PrefsUtils.putBoolean2(
                    context,
                    "LOCATION_OUTSIDE_INDONESIA_DIALOG_SHOWED",
                    false
                )
            }

            // cityName!! throws on null, so every caller has to supply a city name even though the
            // parameter is nullable.
            WearableSender.sendLocation(
                context,
                cityName!!,
                latitude,
                longitude
            )

            WearableSender.sendPrayerTimes(context)
            refreshWidgets(context)
        }

        @JvmStatic
        fun initDefaults(context: Context) {
            // Missing either marker counts as first use, so an install that has only the older
            // marker still gets every default below rewritten, including the stored location.
            val first = prefs!!.getString2(context, "first_time_use") == null
            val firstV3 = prefs!!.getString2(context, "first_time_use_v3") == null
            if (first || firstV3) {
                if (firstV3) {
                    // The disclosure depends on the v3 marker alone, so it can show even when the
                    // older marker was already present.
                    showDisclosure(context)
                }
                val e = prefs!!.getEditor(context)
                e.putString("first_time_use", "N")
                e.putString("first_time_use_v3", "N")
                e.putInt("alarm_type_fajr", 3)
                e.putInt("alarm_type_dhur", 3)
                e.putInt("alarm_type_asr", 3)
                e.putInt("alarm_type_magrib", 3)
                e.putInt("alarm_type_isya", 3)
                e.putInt("alarm_type_syuruq", 1)
                e.putInt("alarm_type_imsak", 1)
                e.putInt("alarm_reminder_fajr", 3)
                e.putInt("alarm_reminder_dhur", 3)
                e.putInt("alarm_reminder_asr", 3)
                e.putInt("alarm_reminder_magrib", 3)
                e.putInt("alarm_reminder_isya", 3)
                e.putBoolean("KEY_HOLD_REMINDER", false)
                e.putInt("alarm_reminder_syuruq", 0)
                e.putInt("alarm_reminder_imsak", 0)
                e.putInt("cal_method", 7)
                e.putInt("daylight_saving", 0)
                e.putInt("adzan_type", 1)
                e.putInt("timeformat", 0)
                e.putInt("juristic_method", 0)
                e.putBoolean("auto_setting", true)
                e.putInt("adjustment_fajr", 0)
                e.putInt("adjustment_dhuhr", 0)
                e.putInt("adjustment_asr", 0)
                e.putInt("adjustment_magrib", 0)
                e.putInt("adjustment_isha", 0)
                // Longitude 106.8 and latitude -6.2, in putLocation's longitude-first order; later
                // code that reads last_location_lat and last_location_long with !! relies on this
                // default existing.
                putLocation(106.8, -6.2, "Jakarta, Indonesia", "ID", e)
                // One commit writes the whole default set together, so the two markers are never
                // stored without the settings.
                e.commit()
            }
        }

        /**
         * Shown as cancelable; closing it with the button and cancelling it both just dismiss the
         * dialog.
         */
        private fun showDisclosure(context: Context) {
            CommonUtility.showDialog(
                context,
                null,
                R.string.method_kemenag_disclosure_dialog_message,
                R.string.close,
                { closeDisclosureDialog(it) },
                null,
                null,
                null,
                null,
                true
            ) { cancelDisclosureDialog(it) }
        }

        private fun dismissLocationDialog(dialog: Dialog) {
            dialog.dismiss()
        }

        /**
         * Dismisses first so the dialog does not stay attached while the settings screen opens on
         * top.
         */
        private fun openPrayerTimeSettings(context: Context, dialog: Dialog) {
            dialog.dismiss()
            context.startActivity(
                AppContainer.sharedInstance!!.createIntentFor(context, PrayerTimeSettingActivity::class.java)
            )
        }

        private fun closeDisclosureDialog(dialog: Dialog) {
            dialog.dismiss()
        }

        private fun cancelDisclosureDialog(dialog: Dialog) {
            dialog.dismiss()
        }
    }

    /**
     * Reverse-geocodes one coordinate pair on a background thread, then on the UI thread builds a
     * City and saves it through saveLocation. latitude and longitude are mutable because both the
     * platform geocoder and the server fallback may replace them with the matched place's
     * coordinates, and the replaced values are the ones saved.
     */
    inner class LocationGeocodeTask(
        private var activity: Activity,
        private var latitude: Double,
        private var longitude: Double
    ) : AsyncTask<String, Void, City>() {
        protected override fun doInBackground(vararg params: String?): City? {
            // Uses the device locale, so locality and country names come back in the user's
            // language where the geocoder supports it.
            val geocoder =
                Geocoder(activity, Locale.getDefault())
            try {
                // Asks for at most one result, so the loop below runs once at most.
                val addresses = geocoder.getFromLocation(
                    latitude,
                    longitude,
                    1
                )
                if (addresses != null) {
                    for (address in addresses) {
                        // Takes the most specific name available: with no locality but a
                        // subLocality of "Kuta Alam", the city becomes "Kuta Alam"; with none of
                        // the four, it is null and the address is skipped.
                        val city: String? =
                            if (address.locality != null) address.locality
                            else if (address.subLocality != null) address.subLocality
                            else if (address.subAdminArea != null) address.subAdminArea
                            else if (address.adminArea != null) address.adminArea
                            else null
                        // "UNKNOWN" is a sentinel that handleCity checks to warn the user while
                        // still saving the place.
                        val countryName =
                            if (address.countryName != null) address.countryName else "UNKNOWN"
                        val country =
                            if (address.countryCode != null) address.countryCode else "UNKNOWN"
                        // Falls back to the city name, so subAdminArea is non-null whenever city
                        // is, which the !! below relies on.
                        val subAdminArea =
                            if (address.subAdminArea != null) address.subAdminArea else city
                        Log.d("DEBUG LOCATION", "location:$city")
                        // An address counts only if it has a non-empty name and coordinates; when
                        // none qualifies the method returns null, which sends onPostExecute to the
                        // server fallback.
                        if (null != city && city.length > 0) {
                            if (address.hasLatitude() && address.hasLongitude()) {
                                // The geocoder's coordinates replace the fix, so the saved
                                // location is the matched place, not the raw sensor reading.
                                longitude = address.longitude
                                latitude = address.latitude
                                val cityModel = City()
                                cityModel.cityName = city
                                cityModel.countryId = country ?: ""
                                cityModel.countryName = countryName ?: ""
                                cityModel.subAdminArea = subAdminArea!!
                                return cityModel
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // A geocoder I/O failure is only logged; the null return routes the work to the
                // server lookup.
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(city: City?) {
            super.onPostExecute(city)

            // hostActivity belongs to the enclosing controller; this task's own activity field is
            // a separate reference.
            var baseUrl = LanguageHelper(hostActivity).baseUrl

            // The English NumberFormat forces a dot decimal separator whatever the device locale
            // and, by default, rounds to at most three fraction digits, so latitude -6.20884 is
            // sent as "-6.209". The URL is built even when it is not used.
            baseUrl =
                String.format(baseUrl + "search/city" + "?latitude=%s&longitude=%s",
                    NumberFormat.getInstance(Locale("en")).format(latitude).toString(),
                    NumberFormat.getInstance(Locale("en")).format(longitude).toString()
                )

            // Filled either from the server response or from the geocoder result; handleCity
            // receives this object in both cases.
            val cityReverseGeocode = City()

            // Need to do another step, if couldn't get location from android framework
            if (city == null) {
                // Only reached when the platform geocoder found nothing usable.
                NetworkHelper.getInstance().fetchJsonAsync(hostActivity, baseUrl,
                    object : NetworkHelper.JsonCallback {
                        override fun onSuccess(response: String) {
                            try {
                                val cityObj = JSONObject(response)
                                // The setters update the task's own coordinates, so the lines
                                // below and the eventual save use the server's position when it
                                // sends one, and keep the fix otherwise.
                                setLatitude(if (cityObj.has("latitude")) cityObj.getDouble("latitude") else latitude)
                                setLongitude(if (cityObj.has("longitude")) cityObj.getDouble("longitude") else longitude)
                                cityReverseGeocode.latCity = latitude
                                cityReverseGeocode.longCity = longitude
                                // Without a name the coordinates become the label: latitude -6.2
                                // and longitude 106.8 give "-6.20000, 106.80000".
                                cityReverseGeocode.cityName =
                                    if (cityObj.has("name")) cityObj.getString("name")
                                    else String.format(Locale("en", "en"), "%.5f, %.5f", latitude, longitude)
                                cityReverseGeocode.countryName =
                                    if (cityObj.has("countryName")) cityObj.getString("countryName")
                                    else "UNKNOWN"
                                cityReverseGeocode.countryId =
                                    if (cityObj.has("country")) cityObj.getString("country")
                                    else "UNKNOWN"
                                // The label doubles as subAdminArea, which saveLocation
                                // upper-cases and sends with the fetch.
                                cityReverseGeocode.subAdminArea = cityReverseGeocode.cityName!!
                            } catch (e: JSONException) {
                                // Fields set before the failing key keep their values; the finally
                                // block still hands the partly filled City on, so the waiting
                                // state sent through message 20 is still resolved.
                                Log.e("BG_LOC", e.toString())
                            } finally {
                                handleCity(cityReverseGeocode)
                            }
                        }

                        override fun onError(error: VolleyError) {
                            // On a network error the City has no fields filled here, so handleCity
                            // alone decides whether anything is saved.
                            handleCity(cityReverseGeocode)
                        }
                    })
            } else {
                // The coordinates come from the task fields, which the geocoder branch may already
                // have moved to the matched address.
                cityReverseGeocode.cityName = city.cityName
                cityReverseGeocode.countryName = city.countryName
                cityReverseGeocode.countryId = city.countryId
                cityReverseGeocode.subAdminArea = city.subAdminArea

                cityReverseGeocode.latCity = latitude
                cityReverseGeocode.longCity = longitude
                handleCity(cityReverseGeocode)
            }
        }

        /**
         * Runs on the UI thread and is the single exit of the task: it either saves the city
         * through saveLocation, or shows a toast and still pushes the current data to the wearable
         * and widgets.
         */
        private fun handleCity(city: City) {
            // A cancelled task posts message 20 with false and saves nothing, so a late result
            // cannot overwrite a location the user moved away from.
            if (isCancelled) {
                handler.sendMessage(Message().apply { what = 20; obj = false })
                return
            }
            val cityName = city.cityName
            if (null != cityName && cityName != "") {
                // A place with an unknown country is still saved; the user is only warned that the
                // location was not resolved well.
                if (city.countryName == "UNKNOWN") {
                    Toast.makeText(
                        hostActivity,
                        hostActivity.resources.getString(R.string.toast_location_not_found),
                        Toast.LENGTH_LONG
                    ).show()
                }
                val c = this@PrayerTimeController
                // Posts message 20 with false first, so that message still goes out if the task is
                // cancelled while the fetch runs. The refresh itself reads currentDate!!, so
                // loadCurrentDate must have run before the fetch completes.
                val cb = object : PrayerTimeUtility.RefreshCallback {
                    override fun onResult(result: Any?) {
                        activity.runOnUiThread {
                            c.handler.sendMessage(Message().apply { what = 20; obj = false })
                        }
                        if (isCancelled) return
                        activity.runOnUiThread { c.updatePrayerTimes(c.currentDate!!); c.setDateOffset(c.currentDate!!, 0) }
                        WearableSender.sendPrayerTimes(c.hostActivity)
                        refreshWidgets(c.hostActivity)
                    }
                }
                // City coordinates and subAdminArea are dereferenced with !!; both branches of
                // onPostExecute set latCity and longCity, and subAdminArea is set there as well.
                // isApi is true for every save made by this task.
                saveLocation(
                    city.longCity!!, city.latCity!!,
                    city.cityName, city.countryId, city.subAdminArea!!,
                    cb, activity, true
                )
            } else {
                // With no usable name nothing is saved; the previously stored times still go to
                // the wearable and widgets.
                Toast.makeText(
                    hostActivity,
                    hostActivity.resources.getString(R.string.toast_location_not_found),
                    Toast.LENGTH_LONG
                ).show()
                handler.sendMessage(Message().apply { what = 20; obj = false })
                WearableSender.sendPrayerTimes(hostActivity)
                refreshWidgets(hostActivity)
            }
        }

        fun getLatitude(): Double {
            return latitude
        }

        fun getLongitude(): Double {
            return longitude
        }

        fun getActivity(): Activity {
            return activity
        }

        /**
         * These setters are what the server callback uses to move the task's coordinates before
         * the City is built.
         */
        fun setLatitude(latitude: Double) {
            this.latitude = latitude
        }

        fun setLongitude(longitude: Double) {
            this.longitude = longitude
        }
    }

    /**
     * Records which dialog was requested while notification consent was missing, so
     * refreshNotificationState can reopen it.
     */
    private enum class DialogType {
        REMINDER,

        ALARM
    }

    /**
     * Captured once when the controller is built; it stays null if the fragment had no context
     * then. fetchNotifications checks this, but refreshLocation dereferences it with !!.
     */
    private val appContext: Context? = fragment.context
    private var locationTracker: LocationTracker? = null

    /**
     * Set to the fix, or to the stored fallback, each time a location is processed.
     */
    private var lastLocation: Location? = null
    /**
     * Only the latest task is kept so cancelLocationUpdate can cancel it; starting a new one
     * replaces the reference without cancelling an earlier task.
     */
    private var geocodeTask: LocationGeocodeTask? = null
    /**
     * The date the screen shows. Several paths read it through currentDate with !!, so
     * loadCurrentDate has to run before location results arrive.
     */
    private var lastDate: Date? = null
    /**
     * Reloaded from the last_city preference and stored with each scheduled alarm or reminder as
     * alarm_city.
     */
    var cityName: String? = ""
    /**
     * Together with dialogType, the pending request; both are cleared once the matching dialog
     * actually opens.
     */
    private var prayerType: PrayerTime.PrayerType? = null
    private var dialogType: DialogType? = null
    private var currentPrayerTime: PrayerTime? = null
    /**
     * Cached by the GPS checks; each check fetches it again before use.
     */
    private var locationManager: LocationManager? = null
    /**
     * At most one timer runs; startCountdown cancels the previous one before creating another.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Read-only view of lastDate for the refresh callbacks, which dereference it with !!.
     */
    val currentDate: Date?
        get() = lastDate

    val hostActivity: ComponentActivity
        get() = activity

    /**
     * Built fresh on every read. On Android 13 and later it holds the exact-alarm and
     * post-notification permissions; below that it is empty, so the permission check comes down to
     * whether notifications are enabled.
     */
    private val requiredPermissions: MutableList<String>
        get() {
            val permissions = mutableListOf<String>()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add(android.Manifest.permission.USE_EXACT_ALARM)
                permissions.add(android.Manifest.permission.POST_NOTIFICATIONS)
            }
            return permissions
        }

    private fun closeDialog(dialog: Dialog) {
        dialog.dismiss()
    }

    /**
     * Resolves a string-array resource through the host activity.
     */
    private fun getStringArray2(id: Int): Array<String> = hostActivity.resources.getStringArray(id)

    //
    // Software Update
    private val appVersion: String
        get() = CommonUtility.getAppVersionName(activity).toString()

    /**
     * Skips the check without network. Otherwise it issues one GET, whose response goes to
     * handleVersionResponse and whose error is only logged.
     */
    fun checkSoftwareUpdate() {
        if (CommonUtility.isNetworkAvailable(activity)) {
            val myUrl =
                CommonUtility.serverUrl(activity, String.format("https://cdn.prayer-app.example/1.0/amiexpired/ANDROID/%s.%s", appVersion, "json"))
            Log.d("", "checkSoftwareUpdate url: $myUrl")

            // The request is only sent when serverUrl returned an absolute http or https URL;
            // anything else silently skips the check.
            if (myUrl.startsWith("http://") || myUrl.startsWith("https://")) {
                val jsonObjReq: JsonObjectRequest = JsonObjectRequest(
                    Request.Method.GET, myUrl, null,
                    Response.Listener { response ->
                        handleVersionResponse(this, response)
                    },
                    Response.ErrorListener { error ->
                        logUpdateError(error)
                    }
                )
                // add Request to request queue
                Volley.newRequestQueue(activity).add(jsonObjReq)
            }
        }
    }

    /**
     * True only when every required runtime permission is granted and notifications are enabled
     * for the app.
     */
    private fun hasNotificationPermission(): Boolean {
        val has = requiredPermissions.all { perm ->
            ContextCompat.checkSelfPermission(
                activity,
                perm
            ) == PackageManager.PERMISSION_GRANTED
        }
        return has && NotificationManagerCompat.from(activity).areNotificationsEnabled()
    }

    /**
     * Registered while the controller is being built; AndroidX only accepts activity-result
     * registrations before the fragment reaches STARTED, so the controller must be created early
     * in the fragment's lifecycle. The same holds for the two launchers below.
     */
    private val permissionLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        var allGranted = true
        // Any single denial makes the result false. An empty result map, as when the request is
        // interrupted, leaves allGranted true, so the outcome then rests on whether notifications
        // are enabled.
        perms.forEach { (perm, granted) ->
            Log.d("PERMISSION", "$perm: $granted")

            if (!granted) {
                allGranted = false
            }
        }
        refreshNotificationState(allGranted && NotificationManagerCompat.from(activity).areNotificationsEnabled())
    }

    /**
     * When nothing is missing it returns quietly. Below Android 13 there is nothing to request, so
     * the call goes straight to the denial dialog, which offers the app settings screen.
     */
    private fun requestNotificationPermissionsIfNeeded() {
        val hasPermission = hasNotificationPermission()
        val enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled()
        Log.d("NOTIF", "check: $hasPermission $enabled")
        if (hasPermission) {
            return  // already granted
        }
        // otherwise ask
        val perms = requiredPermissions
        if (perms.isNotEmpty()) {
            permissionLauncher.launch(perms.toTypedArray())
        } else {
            // no extra permissions needed
            refreshNotificationState(false)
        }
    }

    /**
     * Returns the drawable unchanged for a count of zero; otherwise it returns a new bitmap copy
     * with a red circle and the count in the top-right corner.
     */
    private fun badgeIcon(drawable: Drawable, num: Int): Drawable {
        if (num == 0) {
            return drawable
        }

        // 1. Convert drawable to bitmap
        val baseWidth = drawable.intrinsicWidth
        val baseHeight = drawable.intrinsicHeight
        val baseBitmap = Bitmap.createBitmap(
            baseWidth,
            baseHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvasBase = Canvas(baseBitmap)
        drawable.setBounds(0, 0, canvasBase.width, canvasBase.height)
        drawable.draw(canvasBase)

        // 2. Create new badge bitmap
        val mutableBitmap = Bitmap.createBitmap(
            baseBitmap.width,
            baseBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(mutableBitmap)
        val paint = Paint()

        // 3. Draw base image
        canvas.drawBitmap(baseBitmap, 0f, 0f, paint)

        // 4. Draw badge circle
        paint.color = fragment.resources.getColor(R.color.red)
        // The radius is in pixels, not dp. Placing the centre one radius from the top and right
        // edges makes the circle touch that corner: a 48-pixel-wide icon puts the centre at (30,
        // 18).
        val radius = 18f
        val x = baseBitmap.width - radius
        val y = radius
        canvas.drawCircle(x, y, radius, paint)

        // 5. Draw number text on badge
        paint.color = fragment.resources.getColor(R.color.white)
        paint.textSize = 22f
        paint.typeface = fragment.resources.getFont(R.font.oneui_semibold)
        paint.textAlign = Paint.Align.CENTER
        // Counts above nine are shown as "9+", so 12 notifications display "9+".
        val label = if (num > 9) "9+" else num.toString()
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs. With ascent -21 and descent 5 the baseline is 18 + 8 = 26.
        val textY = y - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(label, x, textY, paint)
        return BitmapDrawable(fragment.resources, mutableBitmap)
    }

    /**
     * Handles the outcome of a permission request or a return from settings. Without consent it
     * offers the app settings screen; with consent it reopens the alarm or reminder dialog that
     * was pending.
     */
    private fun refreshNotificationState(hasConsent: Boolean) {
        Log.d(
            "NOTIF",
            "checkRes: $hasConsent ${NotificationManagerCompat.from(activity).areNotificationsEnabled()}"
        )
        Log.d("NOTIF", "checkRes: prayerType: $prayerType dialogType: $dialogType")

        if (!hasConsent) {
            CommonUtility.showDialog(
                activity,
                R.string.notification_permission_denied_dialog_title,
                R.string.notification_permission_denied_dialog_message,
                R.string.cancel,
                { showPermissionDeniedToast(this, it) },
                R.string.allow,
                { openAppSettings(this, it); },
                null,
                null,
                false,
                null
            )
        } else {
            // The show methods clear the pending fields once their dialog opens, so a later
            // consent result does not reopen a dialog the user already saw.
            if (prayerType != null && dialogType != null && dialogType == DialogType.ALARM) {
                showAlarmDialog2(prayerType!!)
            } else if (prayerType != null && dialogType != null && dialogType == DialogType.REMINDER) {
                showReminderDialog(prayerType!!)
            }
        }
    }


    // Result of returning from a system settings screen
    private val settingsLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Returned from system settings
            refreshNotificationState(hasNotificationPermission())
        }

    // Result of returning from the system location settings screen
    private val locationSettingsLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            refreshLocation()
        }

    /**
     * Property initializers run in order before this block, so the launchers are registered before
     * the tracker exists, and the tracker reports to this controller.
     */
    init {
        locationTracker = AppContainer.sharedInstance!!.createLocationFetcher(activity, this)
    }

    private fun showPermissionDeniedToast(controller: PrayerTimeController, dialog: Dialog) {
        dialog.dismiss()
        Toast.makeText(
            activity,
            activity.getString(R.string.notification_permission_not_granted_toast),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Launched through settingsLauncher so that returning from the app details screen re-checks
     * consent.
     */
    private fun openAppSettings(controller: PrayerTimeController, dialog: Dialog) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        ).apply {
            data = Uri.parse("package:${activity.packageName}")
        }
        settingsLauncher.launch(intent)
        dialog.dismiss()
    }

    /**
     * Both "status" and "latestVersion" are required; if either is missing, the JSONException is
     * ignored and nothing is stored or posted. The latest version is always stored. Message 18 is
     * posted when it differs from the installed version (ignoring case), and again when the status
     * is "EXPIRED", so both conditions together post it twice, each carrying the response.
     */
    private fun handleVersionResponse(controller: PrayerTimeController, response: JSONObject?) {
        if (response == null || response.length() <= 0) return
        try {
            val json = JSONObject(response.toString())
            val min = json.getString("status")
            val version = json.getString("latestVersion")
            remoteConfig?.putString(controller.hostActivity, "SP_KEY_VERSION_LATEST", version)
            if (!version.equals(controller.appVersion, ignoreCase = true)) {
                Log.d("soft update", min)
                val m = Message.obtain()
                m.what = 18
                m.obj = response
                controller.handler.sendMessage(m)
            }
            if (min.equals("EXPIRED", ignoreCase = true)) {
                Log.d("force update", min)
                val m = Message.obtain()
                m.what = 18
                m.obj = response
                controller.handler.sendMessage(m)
            } else {
                Log.d("Version expired", "OK")
            }
        } catch (e: JSONException) { }
    }

    private fun logUpdateError(error: VolleyError) {
        Log.e("tag", "checkSoftwareUpdate " + error.message)
    }

    // Start of functional calls

    fun onDontShowAgainClicked(checked: Boolean) {
        Logger.log("clickCheckBox(), value = $checked", this)
        prefs!!.putBoolean2(activity, "aceh_prayertimie_dont_show", checked)
        handler.sendMessage(Message().apply { what = 14 })
    }

    /**
     * Starts the notification list screen with an intent built by AppContainer.
     */
    fun openNotifications() {
        Logger.log("clickNotification()", this)
        val notificationIntent =
            AppContainer.sharedInstance!!.createIntentFor(activity, NotificationActivity::class.java)

        activity.startActivity(notificationIntent)
    }


    /**
     * Calendar is lenient by default, so overflowing the day rolls over: January 31 with offset 1
     * gives February 1, and March 1 with offset -1 gives the last day of February. Message 3 goes
     * out before updatePrayerTimes posts its own messages, and message 4 after them.
     */
    fun setDateOffset(date: Date, offset: Int) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.DATE, calendar[Calendar.DATE] + offset)

        val result = calendar.time
        handler.sendMessage(Message().apply { what = 3; obj = result })
        updatePrayerTimes(result)
        handler.sendMessage(Message().apply { what = 4; obj = result })
    }

    // Deletes the given file or directory together with its contents
    fun deleteDirectory(path: File): Boolean {
        if (path.exists()) {
            val files = path.listFiles() ?: return true
            for (i in files.indices) {
                if (files[i].isDirectory) {
                    deleteDirectory(files[i])
                } else if (files[i].delete()) {
                    Log.d("PrayerTimeController", "Deletion succeed.")
                } else {
                    Log.e("PrayerTimeController", "Deletion failed.")
                }
            }
        }
        return path.delete()
    }

    /**
     * Message 6 is posted only for today, so browsing other dates leaves the current-prayer
     * display as it was.
     */
    fun displayCurrentPrayerTime(date: Date) {
        val today = isToday(date)
        Log.d("UPDATE", "displayCurrentPrayerTime: $date isToday: $today")
        if (isToday(date)) {
            handler.sendMessage(Message().apply { what = 6; obj = date })
        }
    }

    /**
     * Requests notifications newer than the stored timestamp. The badge is redrawn only when
     * saveNotifications reports that something was saved, and the success path does nothing if the
     * fragment had no context at construction.
     */
    fun fetchNotifications() {
        val callback = object : NetworkHelper.JsonCallback {
            override fun onError(error: VolleyError) {
                Log.e("NOTIF", "Failed to fetch notifications: $error")
            }

            override fun onSuccess(response: String) {
                if (appContext == null) {
                    return
                }
                if (NotificationHelper.saveNotifications(appContext, response)) {
                    updateNotificationBadge()
                }
            }
        }
        // requireContext throws if the fragment is detached, so this must be called while the
        // fragment is attached.
        val lastFetched = CommonPrefs.getLong(fragment.requireContext(), "SP_KEY_LAST_FETCHED_NOTIFICATION")
        val url = CommonUtility.serverUrl(fragment.requireContext(), String.format("https://api.prayer-app.example/1.4/notification?timestamp=%s", lastFetched))
        NetworkHelper.getInstance().fetchJsonAsync(fragment.requireContext(), url, callback)
    }

    /**
     * Reads all fourteen sound and reminder settings into one PrayerSettingData and posts it as
     * message 8; each save below sends the full set rather than only the changed value.
     */
    fun sendAlarmSettings() {
        val settings = PrayerSettingData()
        settings.fajrSound = prefs!!.getInt2(activity, "alarm_type_fajr")
        settings.dhuhrSound = prefs!!.getInt2(activity, "alarm_type_dhur")
        settings.asrSound = prefs!!.getInt2(activity, "alarm_type_asr")
        settings.maghribSound = prefs!!.getInt2(activity, "alarm_type_magrib")
        settings.ishaSound = prefs!!.getInt2(activity, "alarm_type_isya")
        settings.imsakSound = prefs!!.getInt2(activity, "alarm_type_imsak")
        settings.syuruqSound = prefs!!.getInt2(activity, "alarm_type_syuruq")
        settings.fajrReminder = prefs!!.getInt2(activity, "alarm_reminder_fajr")
        settings.dhuhrReminder = prefs!!.getInt2(activity, "alarm_reminder_dhur")
        settings.asrReminder = prefs!!.getInt2(activity, "alarm_reminder_asr")
        settings.maghribReminder = prefs!!.getInt2(activity, "alarm_reminder_magrib")
        settings.ishaReminder = prefs!!.getInt2(activity, "alarm_reminder_isya")
        settings.imsakReminder = prefs!!.getInt2(activity, "alarm_reminder_imsak")
        settings.syuruqReminder = prefs!!.getInt2(activity, "alarm_reminder_syuruq")
        handler.sendMessage(Message().apply { what = 8; obj = settings })
    }

    /**
     * Calculates the prayer times for [date]; [location] is not used for the calculation.
     */
    fun getPrayerTimes(date: Date, location: Location?): ArrayList<PrayerTime?> {
        // The cast requires calculatePrayerTimes to return an ArrayList instance; the result
        // depends only on the date and the stored settings read through the activity.
        return PrayerTimeUtility.calculatePrayerTimes(activity, date) as ArrayList<PrayerTime?>
    }

    /**
     * Must run before location results, date changes or manual refreshes, since those read
     * lastDate with !!.
     */
    fun loadCurrentDate() {
        lastDate = AppContainer.sharedInstance!!.now()
        handler.sendMessage(Message().apply { what = 4; obj = lastDate })
    }

    /**
     * Handles one fix. A real fix starts reverse geocoding; a null fix falls back to the stored
     * coordinates. Either way the tracker is stopped, and the times for lastDate are computed,
     * used for alarms and posted as message 2 right away.
     */
    override fun onLocationReceived(location: Location?) {
        val latitude = location?.latitude
        val longitude = location?.longitude
        Log.d("LOCATION_REFRESH", "MAIN APP: Location received: $latitude, $longitude")

        Log.d("BG_LOC", "${PrayerTimeController::class.java.simpleName}::onLocationChanged")
        var myLocation : Location? = location
        if (location != null) {
            Log.d("LOCATION_REFRESH", "MAIN APP: Processing location for reverse geocoding")
            // The geocode task runs on its own; the calculation below does not wait for it, and
            // its save later triggers a second refresh through handleCity's callback.
            geocodeTask = LocationGeocodeTask(activity, location.latitude, location.longitude)
            geocodeTask!!.execute()
        } else {
            Log.d("LOCATION_REFRESH", "MAIN APP: Location is null, using last known location")

            //apply default location
            val lastLatitude = prefs!!.getString2(activity, "last_location_lat")
            val lastLongitude = prefs!!.getString2(activity, "last_location_long")

            val loc = Location("")
            loc.latitude = lastLatitude!!.toDouble()
            loc.longitude = lastLongitude!!.toDouble()

            val msg = Message()
            msg.what = 20
            msg.obj = false
            handler.sendMessage(msg)
            myLocation = loc
        }

        this.lastLocation = myLocation
        Log.d("BG_LOC", "${PrayerTimeController::class.java.simpleName}::will stopUpdateLocation")
        // Updates are stopped after a single fix, so this listener gets one result per refresh.
        stopLocationUpdates()

        // lastDate!! throws if loadCurrentDate has not run yet.
        val prayerTimes = getPrayerTimes(lastDate!!, myLocation)
        updateAlarms(lastDate, prayerTimes)
        handler.sendMessage(Message().apply { what = 2; obj = prayerTimes })
    }

    /**
     * Offers the user either a retry that asks for permission again or a denial toast, and posts
     * message 20 with false.
     */
    override fun onLocationFailed() {
        val activity = fragment.requireActivity()
        CommonUtility.showLocationPermissionDialog(
            activity,
            { showLocationPermissionDenied(this, it) },
            { retryLocation(this, it) }
        )

        val msg = Message()
        msg.what = 20
        msg.obj = false
        handler.sendMessage(msg)
    }

    fun onDialogDismissed() {
        Logger.log("onDialogDismissed()", this)
    }

    /** The times on screen changed: the current prayer is followed second by second again. */
    fun onPrayerTimesUpdated() {
        startCountdown()
    }

    /** Whether the GPS provider is on; unlike isGpsAvailable it asks nothing of the user. */
    fun isGpsEnabled(): Boolean {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Schedules a refresh every second until shortly after the current prayer time ends. It throws
     * if findCurrentPrayerTime returns null.
     */
    fun startCountdown() {
        // Find the current prayer time
        this.currentPrayerTime = PrayerTimeUtility.findCurrentPrayerTime(null, Date(), true, activity)
        val currentPrayerTime = PrayerTimeUtility.getSecondsRemainder(currentPrayerTime!!.time)
        Log.d("LOOP", "REMAINING: $currentPrayerTime")

        //postdelayed loop
        countDownTimer?.cancel()
        // Runs three seconds past the remaining time, so the final refresh falls after the
        // boundary: 120 seconds remaining gives a 123,000 ms timer ticking once per second.
        countDownTimer = object : CountDownTimer((currentPrayerTime + 3) * 1000L , 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                refreshCurrentPrayer()
            }

            override fun onFinish() {
                refreshCurrentPrayer()
            }
        }.start()
    }

    /**
     * Recomputes times for the date, reschedules alarms and reminders (only when the date is
     * today), refreshes the current prayer, pushes the times to the wearable, then posts message
     * 12 with the city and message 2 with the list.
     */
    fun updatePrayerTimes(date: Date) {
        cityName = prefs!!.getString2(activity, "last_city")

        var prayerTimes: ArrayList<PrayerTime?>

        prayerTimes = PrayerTimeUtility.calculatePrayerTimes(activity, date) as ArrayList<PrayerTime?>

        updateAlarms(date, prayerTimes)
        updateReminders(date, prayerTimes)
        displayCurrentPrayerTime(date)
        WearableSender.sendPrayerTimes(activity)

        // Message 12 is skipped when no city has been stored, so the last name shown stays on
        // screen.
        if (null != cityName && cityName != "") {
            val city: City = City()
            city.cityName = (cityName)
            handler.sendMessage(Message().apply { what = 12; obj = city })
        }

        handler.sendMessage(Message().apply { what = 2; obj = prayerTimes })
    }

    // Handling postdelayed loop
    fun refreshCurrentPrayer() {
        //Update current prayer time only
        this.currentPrayerTime = PrayerTimeUtility.findCurrentPrayerTime(null, Date(), false, activity)
        val msg = Message().apply {
                what = 15; obj = currentPrayerTime
            }
        handler.sendMessage(msg)
    }

    /**
     * Maps the prayer to its alarm-type key, stores the value, then broadcasts the whole settings
     * snapshot.
     */
    fun saveAlarmType(prayerType: PrayerTime.PrayerType, value: Int, nothing: String?) {
        val prefKey: String = when (prayerType) {
            PrayerTime.PrayerType.FAJR -> "alarm_type_fajr"
            PrayerTime.PrayerType.DHUHR -> "alarm_type_dhur"
            PrayerTime.PrayerType.ASR -> "alarm_type_asr"
            PrayerTime.PrayerType.MAGHRIB -> "alarm_type_magrib"
            PrayerTime.PrayerType.ISHA -> "alarm_type_isya"
            PrayerTime.PrayerType.SYURUQ -> "alarm_type_syuruq"
            PrayerTime.PrayerType.IMSAK -> "alarm_type_imsak"
        }

        if ("" != prefKey) {
            prefs!!.putInt2(activity, prefKey, value)
        }
        sendAlarmSettings()
    }

    /**
     * Same as saveAlarmType but for the reminder keys.
     */
    fun saveReminderType(prayerType: PrayerTime.PrayerType, value: Int) {
        val prefKey = when (prayerType) {
            PrayerTime.PrayerType.FAJR -> "alarm_reminder_fajr"
            PrayerTime.PrayerType.DHUHR -> "alarm_reminder_dhur"
            PrayerTime.PrayerType.ASR -> "alarm_reminder_asr"
            PrayerTime.PrayerType.MAGHRIB -> "alarm_reminder_magrib"
            PrayerTime.PrayerType.ISHA -> "alarm_reminder_isya"
            PrayerTime.PrayerType.SYURUQ -> "alarm_reminder_syuruq"
            PrayerTime.PrayerType.IMSAK -> "alarm_reminder_imsak"
        }
        if ("" != prefKey) {
            prefs!!.putInt2(activity, prefKey, value)
        }
        sendAlarmSettings()
    }

    /**
     * Month is zero-based as in Calendar, and the time of day is kept from now: day 5, month 0
     * gives the 5th of January of the given year at the current clock time. The fragment's date is
     * set before the screen refresh.
     */
    fun onDateSelected(day: Int, month: Int, year: Int) {
        val c = Calendar.getInstance()
        c[year, month] = day
        val resultdate = Date()
        resultdate.time = c.timeInMillis

        fragment.date = resultdate
        setDateOffset(resultdate, 0)
    }

    /**
     * Starts the main settings screen with an intent built by AppContainer.
     */
    fun openSettings() {
        Logger.log("clickSetting()", this)
        val notificationIntent =
            AppContainer.sharedInstance!!.createIntentFor(activity, MainSettingActivity::class.java)
        activity.startActivity(notificationIntent)
    }

    /**
     * options is the stored alarm-type value for that prayer. alarm_city is overwritten on each
     * call, so it always holds the city of the latest scheduling.
     */
    fun scheduleAlarm(time: PrayerTime, title: String?, options: Int) {
        AlarmUtility.setAlarm(activity, time, title, options)

        // remember the city the alarm was set for
        prefs!!.putString2(activity, "alarm_city", cityName)
    }

    /**
     * Same as scheduleAlarm, for the reminder set ahead of a prayer; it overwrites the same
     * alarm_city key.
     */
    fun scheduleReminder(time: PrayerTime, options: Int) {
        AlarmUtility.setReminder(activity, time, options)

        // remember the city the reminder was set for
        prefs!!.putString2(activity, "alarm_city", cityName)
    }

    /**
     * Records the request first, so that when consent is missing the permission flow can reopen
     * this dialog through refreshNotificationState after the user grants it.
     */
    fun showAlarmDialog2(prayerType: PrayerTime.PrayerType) {
        Logger.log("showAlarmDialog()", this)
        Log.d("NOTIF", "showAlarm: $prayerType")
        dialogType = DialogType.ALARM
        this.prayerType = prayerType

        if (!hasNotificationPermission()) {
            dismissDialog2()

            requestNotificationPermissionsIfNeeded()
            return
        }

        // Cleared before the dialog opens so a later consent result does not reopen it.
        this.dialogType = null
        this.prayerType = null
        val type: Int
        var options = getStringArray2(R.array.prayertime_menu_alarm)
        val preferences = prefs!!
        when (prayerType) {
            PrayerTime.PrayerType.FAJR -> type = preferences.getInt2(activity, "alarm_type_fajr")
            PrayerTime.PrayerType.DHUHR -> type = preferences.getInt2(activity, "alarm_type_dhur")
            PrayerTime.PrayerType.ASR -> type = preferences.getInt2(activity, "alarm_type_asr")
            PrayerTime.PrayerType.MAGHRIB -> type = preferences.getInt2(activity, "alarm_type_magrib")
            PrayerTime.PrayerType.ISHA -> type = preferences.getInt2(activity, "alarm_type_isya")
            PrayerTime.PrayerType.SYURUQ -> {
                // Syuruq and Imsak get the short option list; the other prayers use the full one.
                options = getStringArray2(R.array.prayertime_menu_alarm_short)
                type = preferences.getInt2(activity, "alarm_type_syuruq")
            }
            PrayerTime.PrayerType.IMSAK -> {
                options = getStringArray2(R.array.prayertime_menu_alarm_short)
                type = preferences.getInt2(activity, "alarm_type_imsak")
            }
        }

        // The message packs the prayer's id in arg1, the stored choice in arg2 and the option
        // labels in obj.
        val msg = Message()
        msg.what = 9
        msg.arg1 = prayerType.id
        msg.arg2 = type
        msg.obj = options

        handler.sendMessage(msg)
    }

    /**
     * Mirrors showAlarmDialog2 but reads the reminder keys and posts message 92.
     */
    fun showReminderDialog(prayerType: PrayerTime.PrayerType) {
        Logger.log("showAlarmDialog()", this)
        Log.d("NOTIF", "showReminder: $prayerType")
        dialogType = DialogType.REMINDER
        this.prayerType = prayerType

        if (!hasNotificationPermission()) {
            dismissDialog2()

            requestNotificationPermissionsIfNeeded()
            return
        }

        this.dialogType = null
        this.prayerType = null
        val type: Int
        var options = getStringArray2(R.array.prayertime_menu_alarm)
        val preferences = prefs!!
        when (prayerType) {
            PrayerTime.PrayerType.FAJR -> type = preferences.getInt2(activity, "alarm_reminder_fajr")
            PrayerTime.PrayerType.DHUHR -> type = preferences.getInt2(activity, "alarm_reminder_dhur")
            PrayerTime.PrayerType.ASR -> type = preferences.getInt2(activity, "alarm_reminder_asr")
            PrayerTime.PrayerType.MAGHRIB -> type = preferences.getInt2(activity, "alarm_reminder_magrib")
            PrayerTime.PrayerType.ISHA -> type = preferences.getInt2(activity, "alarm_reminder_isya")
            PrayerTime.PrayerType.SYURUQ -> {
                options = getStringArray2(R.array.prayertime_menu_alarm_short)
                type = preferences.getInt2(activity, "alarm_reminder_syuruq")
            }
            PrayerTime.PrayerType.IMSAK -> {
                options = getStringArray2(R.array.prayertime_menu_alarm_short)
                type = preferences.getInt2(activity, "alarm_reminder_imsak")
            }
        }

        val msg = Message()
        msg.what = 92
        msg.arg1 = prayerType.id
        msg.arg2 = type
        msg.obj = options

        handler.sendMessage(msg)
    }

    /**
     * Posts message 5 with an int array holding day, month and year in that order.
     */
    fun onDateButtonClick(day: Int, month: Int, year: Int) {
        Logger.log("clickButtonDate()", this)
        val params = intArrayOf(day, month, year)
        handler.sendMessage(Message().apply { what = 5; obj = params })
    }

    fun dismissDialog2() {
        Logger.log("dismissDialog()", this)
        handler.sendMessage(Message().apply { what = 10 })
    }

    /**
     * Button 0 only closes the GPS dialog; button 1 also opens the location source settings. Other
     * values do nothing.
     */
    fun onDialogButtonClick(which: Int) {
        Logger.log("dialogButtonClick()", this)
        if (which == 0) {
            fragment.gpsDisabledDialog.dismiss()
        }

        if (which == 1) {
            fragment.gpsDisabledDialog.dismiss()
            val intent = AppContainer.sharedInstance!!.createIntentForAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // Uses request code 99 through the fragment, so the result arrives in the fragment's
            // onActivityResult, not in locationSettingsLauncher.
            fragment.startActivityForResult(intent, 99)
        }
    }

    /**
     * Applies first-use defaults and possibly the disclosure dialog before posting message 0.
     */
    fun initData2() {
        Logger.log("initData()", this)
        // first time check & set defaults
        initDefaults(activity)
        handler.sendMessage(Message().apply { what = 0 })
    }

    /**
     * With a manual location it refreshes from the stored place and never touches the tracker's
     * fix. Otherwise it asks the tracker for one fix when a location provider is on, and the
     * result arrives in onLocationReceived.
     */
    fun refreshLocation() {
        Log.d("LOCATION_REFRESH", "MAIN APP: Starting location refresh")
        val preferences = prefs!!
        if (preferences.getBoolean2(activity, "is_manual_location")) {
            Log.d("LOCATION_REFRESH", "MAIN APP: Using manual location mode")
            handler.sendMessage(Message().apply { what = 20; obj = true })

            // Built from the stored strings with !!, which relies on a location having been saved
            // earlier, as initDefaults ensures.
            val location = Location("manual").apply {
                latitude = preferences.getString2(activity, "last_location_lat")!!.toDouble()
                longitude = preferences.getString2(activity, "last_location_long")!!.toDouble()
            }
            lastLocation = location
            cityName = preferences.getString2(activity, "last_city")

            // Stops any running tracker so a late automatic fix cannot overwrite the manual place.
            locationTracker?.stopLocationUpdates()

            val callback = object : PrayerTimeUtility.RefreshCallback {
                override fun onResult(result: Any?) {
                    Log.d("LOCATION_REFRESH", "MAIN APP: Prayer time data fetched for manual location")
                    hostActivity.runOnUiThread {
                        handler.sendMessage(Message().apply { what = 20; obj = false })
                        updatePrayerTimes(currentDate!!)
                        setDateOffset(currentDate!!, 0)
                    }
                }
            }

            // appContext!! throws if the fragment had no context when the controller was built.
            val savedCountryId = PrefsUtils.getString2(appContext!!, "PRAYERTIME_DB_LAST_SAVED_CITY_CODE")

            PrayerTimeUtility.fetchPrayerTimes(
                appContext!!,
                location.latitude, location.longitude, savedCountryId ?: "",
                true, cityName!!.uppercase(Locale.getDefault()),
                callback, true
            )
            return
        }

        // isGpsAvailable shows its own dialog when it returns false, so the else branch only logs.
        if (isGpsAvailable()) {
            Log.d("LOCATION_REFRESH", "MAIN APP: GPS provider available, starting location detection")
            Logger.log("initLocationSensor()", this)
            locationTracker!!.requestCurrentLocation()
            handler.sendMessage(Message().apply { what = 20; obj = true })
        } else {
            Log.d("LOCATION_REFRESH", "MAIN APP: GPS provider not available")
        }
    }

    /**
     * True only when the user has not opted out, the device has GPS hardware and the GPS provider
     * is off. Unlike isGpsAvailable, it ignores the network provider and shows nothing.
     */
    fun shouldShowLocationPrompt(): Boolean {
        val alreadyShowed = prefs!!.getBoolean2(activity, "aceh_prayertimie_dont_show")
        if (alreadyShowed) {
            return false
        }

        val hasGps = activity.packageManager?.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) ?: false
        if (!hasGps) {
            return false
        }

        // Prompt only when the GPS provider is disabled
        locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true
        }
        return false
    }

    fun stopLocationUpdates() {
        Log.d("BG_LOC", "${PrayerTimeController::class.java.simpleName}::stopUpdateLocation")
        locationTracker?.stopLocationUpdates()
    }

    /**
     * cancel(true) marks the geocode task cancelled, and handleCity checks this before saving.
     * Message 20 is then posted with false.
     */
    fun cancelLocationUpdate() {
        Log.d("BG_LOC", "${PrayerTimeController::class.java.simpleName}::cancelUpdateLocation")
        geocodeTask?.cancel(true)
        locationTracker?.stopLocationUpdates()
        handler.sendMessage(Message().apply { what = 20; obj = false })
    }

    /**
     * Only today's times are scheduled, using each prayer's stored alarm-type value. The current
     * prayer is refreshed in every case, including when another date is shown.
     */
    fun updateAlarms(date: Date?, prayerTimes: ArrayList<PrayerTime?>?) {
        Logger.log("updateAlarm()", this)
        Log.d("PRAYERTIME", "updateAlarm: " + isToday(date))

        if (null != prayerTimes && isToday(date)) {
            val preferences = prefs

            for (prayerTime in prayerTimes) {
                val title: String
                val prefType: String
                // Every list element is dereferenced with !!, so the list must not contain null
                // entries.
                when (prayerTime!!.prayerType) {
                    PrayerTime.PrayerType.FAJR -> {
                        title = activity.getString(R.string.fajr)
                        prefType = "alarm_type_fajr"
                    }

                    PrayerTime.PrayerType.DHUHR -> {
                        title = activity.getString(R.string.dhuhr)
                        prefType = "alarm_type_dhur"
                    }

                    PrayerTime.PrayerType.ASR -> {
                        title = activity.getString(R.string.asr)
                        prefType = "alarm_type_asr"
                    }

                    PrayerTime.PrayerType.MAGHRIB -> {
                        title = activity.getString(R.string.magrib)
                        prefType = "alarm_type_magrib"
                    }

                    PrayerTime.PrayerType.ISHA -> {
                        title = activity.getString(R.string.isha)
                        prefType = "alarm_type_isya"
                    }

                    PrayerTime.PrayerType.IMSAK -> {
                        title = activity.getString(R.string.imshak)
                        prefType = "alarm_type_imsak"
                    }

                    PrayerTime.PrayerType.SYURUQ -> {
                        title = activity.getString(R.string.syuruq)
                        prefType = "alarm_type_syuruq"
                    }
                }
                val settings = preferences!!.getInt2(activity, prefType)

                scheduleAlarm(prayerTime, title, settings)
            }
        }
        // refresh the current prayer time after the alarms were updated
        refreshCurrentPrayer()
    }

    /**
     * Same gating as updateAlarms, but it schedules reminders from the reminder keys and does not
     * refresh the current prayer.
     */
    fun updateReminders(date: Date, prayerTimes: ArrayList<PrayerTime?>?) {
        Logger.log("updateReminder()", this)
        Log.d("PRAYERTIME", "updateReminder: " + isToday(date))
        if (null != prayerTimes && isToday(date)) {
            val preferences = prefs

            for (prayerTime in prayerTimes) {
                val prefType: String
                when (prayerTime!!.prayerType) {
                    PrayerTime.PrayerType.FAJR -> prefType = "alarm_reminder_fajr"
                    PrayerTime.PrayerType.DHUHR -> prefType = "alarm_reminder_dhur"
                    PrayerTime.PrayerType.ASR -> prefType = "alarm_reminder_asr"
                    PrayerTime.PrayerType.MAGHRIB -> prefType = "alarm_reminder_magrib"
                    PrayerTime.PrayerType.ISHA -> prefType = "alarm_reminder_isya"
                    PrayerTime.PrayerType.IMSAK -> prefType = "alarm_reminder_imsak"
                    PrayerTime.PrayerType.SYURUQ -> prefType = "alarm_reminder_syuruq"
                }

                val reminder = preferences!!.getInt2(activity, prefType)
                scheduleReminder(prayerTime, reminder)
            }
        }
    }

    /**
     * Returns early once the fragment is detached. The badge count is the number of all stored
     * notifications.
     */
    fun updateNotificationBadge() {
        // If main fragment has menu with notification
        if (fragment.context == null) return
        val db = NotificationDatabase.getDatabase(fragment.requireContext())
        val list = db?.getNotificationDao()?.all

        // The cast throws if the fragment is any other PrayerTimeFragment, so only the main
        // fragment may call this.
        val notificationItem = (fragment as PrayerTimeMainFragment).notificationItem

        notificationItem?.let {
            val drawable = ResourcesCompat.getDrawable(
                fragment.resources,
                R.drawable.ic_notification,
                null
            )
            it.icon = badgeIcon(Objects.requireNonNull<Drawable>(drawable), list!!.size)
        }
    }

    /**
     * Returns true when the device has GPS hardware and either the GPS or the network provider is
     * on. Otherwise it shows a dialog, offering location settings when both providers are off or
     * just explaining when GPS hardware is missing, and returns false.
     */
    fun isGpsAvailable(): Boolean {
        // Check if the device has the GPS system feature
        if (activity.packageManager?.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) ?: false) {
            // The device has the GPS system feature, so check if it's enabled
            locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            ) {
                // GPS is disabled, show the dialog
                CommonUtility.showDialog(
                    fragment.requireContext(),
                    R.string.dialog_message_gps_disable_title,
                    R.string.dialog_message_gps_disable,
                    R.string.cancel,
                    { dismissDialogOnly(it) },
                    R.string.activate,
                    { openLocationSettings(this, it) },
                    null,
                    null,
                    false,
                    null
                )
                return false
            } else {
                return true
            }
        } else {
            // The device does not have the GPS system feature
            CommonUtility.showDialog(
                fragment.requireContext(),
                null,
                R.string.dialog_message_no_gps_feature,
                R.string.ok,
                { closeDialog(it) },
                null,
                null,
                null,
                null,
                true
            ) { dismissDialogAndIgnore(it) }

            return false
        }
    }

    private fun showLocationPermissionDenied(
        controller: PrayerTimeController,
        dialog: Dialog
    ) {
        dialog.dismiss()
        Toast.makeText(
            activity,
            activity.getString(R.string.location_permission_not_granted_toast),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Asks the tracker for location permission again after the user chooses retry.
     */
    private fun retryLocation(controller: PrayerTimeController, dialog: Dialog) {
        locationTracker!!.requestPermissions()
        dialog.dismiss()
    }

    private fun dismissDialogAndIgnore(dialog: Dialog) {
        dialog.dismiss()
    }

    private fun dismissDialogOnly(dialog: Dialog) {
        dialog.dismiss()
    }

    // Opens the system location settings
    private fun openLocationSettings(controller: PrayerTimeController, dialog: Dialog) {
        // Launched through locationSettingsLauncher, so coming back from the settings screen runs
        // refreshLocation again.
        dialog.dismiss()
        val intent = AppContainer.sharedInstance!!.createIntentForAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        locationSettingsLauncher.launch(intent)
    }
}
