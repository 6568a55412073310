/*
 * Gets daily prayer times in two ways: by downloading them from a remote endpoint into the Room
 * database, and by computing them locally with a PrayerTimeCalculator configured from preferences.
 * For calculation method 7 with country "ID", calculatePrayerTimes uses the stored rows in place
 * of the computed ones, and it starts a fetch when none exist. The singleton shares fetch-gating
 * state (fetchInProgress, failedAttempts, backoffMillis, lastFetchMillis) between
 * fetchPrayerTimes, its Volley callbacks and advanceBackoff. A widget refresh runs
 * startWidgetRefresh: it raises the Glance refreshing flag, resolves the location or falls back to
 * cached coordinates, forces a fetch, and then stopWidgetRefresh clears the flag.
 * getClosestPrayerTime, getNextPrayerTime and findCurrentPrayerTime build on calculatePrayerTimes,
 * and the countdown formatters turn a target instant into display strings.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.text.format.DateUtils
import android.util.Log
import android.widget.Toast

import androidx.glance.GlanceId
import androidx.glance.state.PreferencesGlanceStateDefinition

import com.android.volley.VolleyError
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.database.PrayerTimeDatabase
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import com.samsung.msci.aceh.widget.AppWidget
import com.samsung.msci.aceh.widget.KeyguardWidget
import com.samsung.msci.aceh.widget.state.WidgetType

import app.common.util.CommonUtility
import app.common.util.RequestSender
import app.common.util.VolleyCallbackRequest
import app.common.util.WearableSender

import app.prayer.ui.SettingMessenger

import widgetstate.WidgetRefreshKeys

import androidx.glance.appwidget.state.updateAppWidgetState

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.joda.time.DateTime
import org.joda.time.DurationFieldType
import org.joda.time.chrono.GregorianChronology
import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

object PrayerTimeUtility {


    private val TAG: String = PrayerTimeUtility::class.java.simpleName
    /**
     * Set to the current millis by advanceBackoff each time three failures accumulate, and to 0 on
     * a successful fetch. A value of 0 makes the elapsed-time check in fetchPrayerTimes pass at
     * once, whatever backoffMillis holds.
     */
    private var lastFetchMillis = 0L
    /**
     * Counts failures in the current round; advanceBackoff puts it back to 0 when it reaches 3,
     * and a successful fetch resets it as well.
     */
    private var failedAttempts = 0
    /**
     * Minimum wait after lastFetchMillis before a non-forced fetch may run. It cycles 0, 3000,
     * 60000, 300000, 86400000 and then back to 0, and a successful fetch does not reset it.
     */
    private var backoffMillis = 0
    /**
     * True from the moment a request is enqueued until its response or error callback runs; a
     * non-forced call made in between is refused.
     */
    private var fetchInProgress = false

    // Helper data class to hold location and city info
    data class LocationResult(val location: Location, val cityName: String?)

    /**
     * onResult receives the raw response String on success or the VolleyError on failure. It
     * receives null when fetchPrayerTimes refuses the call, and startWidgetRefresh also sends null
     * when its own work throws.
     */
    interface RefreshCallback {
        fun onResult(result: Any?)
    }

    /**
     * Enqueues one Volley request for the given coordinates and parses the reply into PrayerTime
     * rows, which it saves asynchronously. The call returns once the request is queued, and the
     * result reaches the listener later on the callback. Each success or failure updates the
     * shared backoff state, and that state decides whether later non-forced calls are allowed
     * through. replaceData chooses between replacing the stored rows and inserting into them.
     */
    @JvmStatic
    fun fetchPrayerTimes(
        context: Context,
        latitude: Double,
        longitude: Double?,
        cityCode: String = "",
        replaceData: Boolean,
        cityName: String = PrefsUtils.getString2(context, "PRAYERTIME_DB_LAST_SAVED_CITY_NAME") ?: "",
        listener: RefreshCallback? = null,
        forceRefresh: Boolean = false
    ) {
        // forceRefresh skips every check. Otherwise no request may be in flight, and the wait must
        // have passed. Example: after a third failure sets backoffMillis to 3000, a call 2 s later
        // goes to the else branch, and a call 3 s later proceeds.
        if (forceRefresh || !fetchInProgress
            && (System.currentTimeMillis() - lastFetchMillis >= backoffMillis || failedAttempts >= 3)
        ) {
            // %s formats each Double through its toString, so the decimal point does not depend on
            // locale, and a null longitude becomes the text "null".
            val url = CommonUtility.serverUrl(context, String.format(
                "https://api.prayer-times.example/1.4/search/prayer?latitude=%s&longitude=%s&code=%s",
                latitude,
                longitude,
                cityCode
            ))
            Log.d("PRAYERTIME", "fetch: $url")
            // Returning here leaves fetchInProgress untouched and never calls the listener.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return
            }

            val request = url
            val requestSender = RequestSender()
            // Both callbacks clear this flag again, so every enqueued request releases the gate
            // exactly once.
            fetchInProgress = true
            requestSender.enqueueVolleyRequest(object : VolleyCallbackRequest(request) {
                override fun onResponse(response: String) {
                    if (response != null) {
                        try {
                            val rootObject = JSONObject(response)
                            val data = if (rootObject.has("data")) rootObject.getJSONArray("data") else null
                            // When the response has no "timezone" field, an offset of 7 hours is
                            // assumed.
                            val timeZone = if (rootObject.has("timezone")) rootObject.getDouble("timezone") else 7.0
                            // The offset is in hours and may be fractional: 5.5 gives 19800
                            // seconds, and the default 7.0 gives 25200.
                            val timeZoneOffset = ZoneOffset.ofTotalSeconds((3600 * timeZone).toInt())
                            // Uses today's date in the device zone; it is compared with each
                            // entry's date string to tell whether the response covers today.
                            val today = LocalDate.now().atStartOfDay().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                            var dateUpdated = false
                            if (data != null && data.length() > 0) {
                                // This code is scoped to the data block. The later success check
                                // reads the cityCode parameter instead.
                                val cityCode = if (rootObject.has("code")) rootObject.getString("code") else ""
                                if (cityCode.isNotEmpty() && !cityCode.isBlank()) {
                                    PrefsUtils.putString2(context, "PRAYERTIME_DB_LAST_SAVED_CITY_CODE", cityCode)
                                }
                                val responseCityName = if (rootObject.has("city")) rootObject.getString("city") else ""
                                // The requested city name takes precedence over the one in the response
                                val savedCityName = cityName.ifBlank { responseCityName }
                                if (savedCityName.isNotEmpty() && !savedCityName.isBlank()) {
                                    Log.d("PRAYERTIME", "success city: $savedCityName")
                                    PrefsUtils.putString2(context, "PRAYERTIME_DB_LAST_SAVED_CITY_NAME", savedCityName)
                                }
                                val prayerTimes = ArrayList<PrayerTime>()
                                for (i in 0 until data.length()) {
                                    val obj = data.getJSONObject(i)
                                    val jsonDate = if (obj.has("tanggal")) obj.getString("tanggal") else ""
                                    // Each row's day key is UTC midnight of its date string, which
                                    // is the key getPrayerTimesFromDb looks up.
                                    val time = LocalDate.parse(
                                        jsonDate,
                                        DateTimeFormatter.ofPattern("yyyy-MM-dd")
                                    ).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
                                    if (jsonDate == today) dateUpdated = true
                                    val keys: Iterator<String> = obj.keys()
                                    while (keys.hasNext()) {
                                        val key = keys.next()
                                        // Keys outside this mapping, including the date key
                                        // itself, are skipped through continue, so each entry
                                        // yields at most seven rows.
                                        val type: PrayerTime.PrayerType = when (key) {
                                            "subuh" -> PrayerTime.PrayerType.FAJR
                                            "terbit" -> PrayerTime.PrayerType.SYURUQ
                                            "dzuhur" -> PrayerTime.PrayerType.DHUHR
                                            "ashar" -> PrayerTime.PrayerType.ASR
                                            "maghrib" -> PrayerTime.PrayerType.MAGHRIB
                                            "isya" -> PrayerTime.PrayerType.ISHA
                                            "imsak" -> PrayerTime.PrayerType.IMSAK
                                            else -> continue
                                        }
                                        // The time is appended straight onto the date with no
                                        // separator, then read at the response offset. Example:
                                        // "12:00" at offset 7.0 becomes 05:00 UTC of that day.
                                        val prayerTime = (jsonDate +
                                                if (obj.has(key)) obj.getString(key) else "")
                                        val prayerTimeEpoch = LocalDateTime.parse(
                                            prayerTime,
                                            DateTimeFormatter.ofPattern("yyyy-MM-ddHH:mm")
                                        ).atOffset(timeZoneOffset).toInstant().toEpochMilli()
                                        prayerTimes.add(
                                            PrayerTime(
                                                type,
                                                prayerTimeEpoch,
                                                time
                                            )
                                        )
                                    }
                                }
                                // The save only runs when the response holds a non-empty data
                                // array, and it does not finish before this callback continues.
                                savePrayerTimesToDb(context, prayerTimes, replaceData)
                            }
                            // Parsed as (blank code and no data) or not dateUpdated. A response
                            // that lacks today's date therefore counts as a failure even when it
                            // has rows, and any response containing today's date counts as a
                            // success.
                            if (cityCode.equals("", ignoreCase = true) && (data == null || data.length() == 0) || !dateUpdated) {
                                advanceBackoff()
                            } else {
                                // Resetting lastFetchMillis to 0 makes the next non-forced call
                                // pass the elapsed-time check immediately.
                                lastFetchMillis = 0
                                failedAttempts = 0
                            }
                            Log.d("PRAYERTIME", "success data: $data")
                        } catch (e: JSONException) {
                            // A parse error is only logged: backoff is not advanced, and the rows
                            // parsed before the error are not saved.
                            Log.e("PRAYERTIME", "Can't parse response: $e")
                        } catch (e: DateTimeParseException) {
                            Log.e("PRAYERTIME", "Can't parse response: $e")
                        }
                    }
                    // Cleared whether parsing succeeded or failed. The listener
                    // receives the raw response string, which may be null.
                    fetchInProgress = false
                    // Runs after any parse error as well, with the unparsed response string.
                    listener?.onResult(response)
                }

                override fun onError(error: VolleyError) {
                    Log.e("PRAYERTIME", "onRequestFailed: $error")
                    // cityName defaults to this same stored value, so a call made without an
                    // explicit city never clears the database here.
                    val lastCityName =
                        PrefsUtils.getString2(context, "PRAYERTIME_DB_LAST_SAVED_CITY_NAME")
                    // Stored rows are dropped only when the failed request was for a city other
                    // than the last one saved.
                    if (lastCityName != cityName) clearPrayerTimeDb(context)
                    fetchInProgress = false
                    // Each error counts toward the round of three that moves the backoff forward.
                    advanceBackoff()

                    listener?.onResult(error)
                }
            },context)
        } else {
            // Refused calls report null at once, without any network traffic.
            listener?.onResult(null)
        }
    }

    /**
     * Resolves a display name for the coordinates on the IO dispatcher using the first Geocoder
     * match. When there is no match it returns a coordinate string, and when the lookup throws it
     * returns null.
     */
    private suspend fun getCityFromLocation(context: Context, location: Location): String? {
        return withContext(Dispatchers.IO) { // Run on background thread
            try {
                val geocoder = Geocoder(context, Locale.getDefault())
                @Suppress("DEPRECATION")
                val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)

                if (!addresses.isNullOrEmpty()) {
                    // Falls back from locality to sub-admin area to admin area. If all three are
                    // null the result is null, and startWidgetRefresh then treats the location as
                    // unresolved.
                    addresses[0].locality ?: addresses[0].subAdminArea ?: addresses[0].adminArea
                } else {
                    // Fallback string with the coordinates
                    String.format("%.4f, %.4f", location.latitude, location.longitude)
                }
            } catch (e: Exception) {
                Log.e("PRAYERTIME", "Geocoder error", e)
                null // Return null so we know to use cache later
            }
        }
    }

    /**
     * Reads the latitude saved by saveLocation; when the value is missing or not numeric it uses
     * the fixed default.
     */
    @JvmStatic
    private fun getCachedLatitude(context: Context): Double {
        return PrefsUtils.getInstance()
            .getString2(context, "last_location_lat")?.toDoubleOrNull() ?: -6.211544
    }

    @JvmStatic
    private fun getCachedLongitude(context: Context): Double {
        return PrefsUtils.getInstance()
            .getString2(context, "last_location_long")?.toDoubleOrNull() ?: 106.845172
    }

    /**
     * Preference "timeformat" equal to 0 selects 24-hour "HH:mm", and any other value selects
     * 12-hour with an AM/PM marker. The English locale fixes the marker text.
     */
    private fun createTimeFormat(context: Context, timezone: Double): SimpleDateFormat {
        val selectedFormat = PrefsUtils.getInt2(context, "timeformat")
        return if (selectedFormat == 0) {
            SimpleDateFormat("HH:mm", Locale("en"))
        } else {
            SimpleDateFormat("hh:mm a", Locale("en"))
        }
    }

    /**
     * Returns the stored "HIJRIADJ" value written by setHijriAdjustment, or 0 if reading it throws
     * a NullPointerException.
     */
    @JvmStatic
    fun getHijriAdjustment(context: Context): Int {
        try {
            val hijriAdjustment = 0
            Log.d(
                "DEBUG",
                "setGregorianDate(Date date) Hijri Adjustment : $hijriAdjustment"
            )

            return PrefsUtils.getInt2(context, "HIJRIADJ")
        } catch (e: NullPointerException) {
            Log.e("DEBUG", "setGregorianDate(Date date) PrayerTimeHandler : " + e.localizedMessage)
        }

        return 0
    }

    // convert adjustments into a list
    private fun getAdjustments(context: Context): IntArray {
        val prefInstance = PrefsUtils

        val adjustFajr = prefInstance.getInt2(context, "adjustment_fajr")
        val adjustSyuruq = prefInstance.getInt2(context, "adjustment_syuruq")
        val adjustDhuhr = prefInstance.getInt2(context, "adjustment_dhuhr")
        val adjustAsr = prefInstance.getInt2(context, "adjustment_asr")
        val adjustMaghrib = prefInstance.getInt2(context, "adjustment_magrib")
        val adjustIsha = prefInstance.getInt2(context, "adjustment_isha")

        // The layout is fixed at seven slots: fajr, syuruq, dhuhr, asr, maghrib, maghrib, isha.
        // calculatePrayerTimes reads slot 4 for maghrib and slot 6 for isha, so the maghrib value
        // fills both 4 and 5.
        return intArrayOf(
            adjustFajr,
            adjustSyuruq,
            adjustDhuhr,
            adjustAsr,
            adjustMaghrib,
            adjustMaghrib,
            adjustIsha
        )
    }

    /**
     * Loads the stored rows for the calendar day of date, blocking the caller until the DAO query
     * finishes, so it must not run where blocking is disallowed.
     */
    private fun getPrayerTimesFromDb(context: Context, date: java.util.Date): List<PrayerTime> {
        val db = PrayerTimeDatabase.Companion.getDatabase(context)

        val cal: Calendar = Calendar.getInstance()
        cal.setTime(date)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // The fields are zeroed before the zone changes, so the millis are recomputed from
        // midnight of the local date read as UTC, matching the keys fetchPrayerTimes stores.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"))
        val startOfDayTimestamp: Long = cal.getTime().getTime()

        // Blocks the calling thread until the DAO call returns the rows stored for the start of
        // the given day.
        return runBlocking {
            db.prayerTimeDao().getPrayerTimes(startOfDayTimestamp)
        }
    }

    /**
     * Builds the same seven-slot layout as getAdjustments from the recommended settings array,
     * repeating indices 2 and 5 so each value lands in the matching slot.
     */
    private fun getDefaultAdjustments(context:Context): IntArray {
        val newSettings = SettingMessenger.getRecommendedSettings(context)
        return intArrayOf(
            newSettings[2],
            newSettings[2],
            newSettings[3],
            newSettings[4],
            newSettings[5],
            newSettings[5],
            newSettings[6]
        )
    }

    /**
     * Formats the time until nextPrayerTime as hours, minutes and seconds. Example: 3,725,000 ms
     * ahead gives "01:02:05", and 90,000,000 ms gives "25:00:00" because hours are not wrapped. A
     * target that is now or past gives "00:00:00".
     */
    @JvmStatic
    fun formatCountdownHms(nextPrayerTime: Long): String {
        var countdown = String.format(Locale("id"), "%02d:%02d:%02d", 0, 0, 0)
        val diff = nextPrayerTime - System.currentTimeMillis()

        if (diff > 0) {
            try {
                countdown = String.format(
                    Locale("id"),
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(diff),
                    TimeUnit.MILLISECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(diff) % TimeUnit.MINUTES.toSeconds(1)
                )
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        return countdown
    }

    /**
     * Same as formatCountdownHms without seconds and with spaced colons: 3,725,000 ms ahead gives
     * "01 : 02", and a past target gives "00 : 00".
     */
    @JvmStatic
    fun formatCountdownHm(nextPrayTime: Long): String {
        var countdown = String.format(Locale("id"), "%02d : %02d", 0, 0)
        val diff = nextPrayTime - System.currentTimeMillis()

        if (diff > 0) {
            try {
                countdown = String.format(
                    Locale("id"),
                    "%02d : %02d",
                    TimeUnit.MILLISECONDS.toHours(diff),
                    TimeUnit.MILLISECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1)
                )
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
        return countdown
    }

    /**
     * Returns the seconds part of the remaining time. Because Kotlin's % keeps the dividend's
     * sign, a target 5,000 ms in the past gives -5.
     */
    @JvmStatic
    fun getSecondsRemainder(nextPrayTime: Long): Long {
        val diff = nextPrayTime - System.currentTimeMillis()
        return TimeUnit.MILLISECONDS.toSeconds(diff) % TimeUnit.MINUTES.toSeconds(1)
    }

    /**
     * Reads the day of week in the default zone; Joda numbers days from Monday as 1, so 5 is
     * Friday. Adding zero days leaves the instant unchanged.
     */
    @JvmStatic
    fun isFriday(context: Context?, nextPrayerTime: Long): Boolean {
        val date = DateTime(nextPrayerTime, GregorianChronology.getInstance())
        return 5 == date.withFieldAdded(DurationFieldType.days(), 0).dayOfWeek
    }

    /**
     * Stores the coordinates as strings under the keys that getCachedLatitude, getCachedLongitude
     * and calculatePrayerTimes read, plus the city under "last_city".
     */
    private fun saveLocation(context: Context, location: Location, city: String?) {
        val editor = PrefsUtils.getInstance().getEditor(context)
        editor.putString("last_location_lat", location.latitude.toString())
        editor.putString("last_location_long", location.longitude.toString())
        editor.putString("last_city", city)
        // commit writes synchronously, so the cached values are available to the next read on any
        // thread.
        editor.commit()
        Log.d("PRAYERTIME", "Location saved: ${location.latitude}, ${location.longitude}")
    }

    /**
     * Starts the write on a new IO scope and returns at once, so a read made straight afterwards
     * may not see the new rows yet.
     */
    private fun savePrayerTimesToDb(context: Context, prayerTimes: List<PrayerTime>, replaceData: Boolean) {
        Log.d("PRAYERTIME", "savePrayerTimeDataToDb: $replaceData")
        val prayerTimeDao = PrayerTimeDatabase.Companion.getDatabase(context).prayerTimeDao()
        val DAO_IO_SCOPE = CoroutineScope(Dispatchers.IO)
        DAO_IO_SCOPE.launch {
            if (replaceData) {
                prayerTimeDao.replacePrayerTime(prayerTimes)
            } else {
                prayerTimeDao.insertAll(prayerTimes)
            }
        }
    }

    /**
     * Every third call completes a round: the counter resets, lastFetchMillis is stamped, and the
     * wait steps up. Example: from 0, three failures set 3000 ms, three more set 60000, and after
     * the one-day step the wait returns to 0.
     */
    private fun advanceBackoff() {
        this.failedAttempts++
        if (failedAttempts >= 3) {
            this.failedAttempts = 0
            this.lastFetchMillis = System.currentTimeMillis()
            when (backoffMillis) {
                0 -> this.backoffMillis = 3000
                3000 -> this.backoffMillis = 60 * 1000 //1 minute
                60 * 1000 -> this.backoffMillis = 5 * 60 * 1000 // 5 minutes
                5 * 60 * 1000 -> this.backoffMillis = 24 * 60 * 60 * 1000 // 1 day
                24 * 60 * 60 * 1000 -> this.backoffMillis = 0 //reset
            }
        }
    }

    /**
     * Accepts -2 through 2 inclusive and a non-null context; anything else throws. The value is
     * stored locally and also sent to a wearable under "hijri_adjustment".
     */
    @JvmStatic
    fun setHijriAdjustment(hijriAdjustment: Int, context: Context?) {
        if (hijriAdjustment < -2 || hijriAdjustment > 2 || context == null) {
            throw IllegalArgumentException("setHijriAdjustment need context or HijriAdjustment need to between these 3 values, -1 , 0 or 1")
        }
        PrefsUtils.putInt2(context, "HIJRIADJ", hijriAdjustment)
        WearableSender.sendIntValue(context, hijriAdjustment, "hijri_adjustment")
    }

    /**
     * Holds the widget id most recently passed to startWidgetRefresh.
     */
    private var currentGlanceId: GlanceId? = null

    /**
     * Writes the per-type refreshing flag into the widget's Glance preferences, then redraws that
     * widget type so its layout picks up the new flag.
     */
    private suspend fun setWidgetRefreshing(
        context: Context,
        glanceId: GlanceId,
        widgetType: WidgetType,
        isRefreshing: Boolean
    ) {
        val key =    WidgetRefreshKeys.refreshingKey(widgetType)
        updateAppWidgetState(
            context,
            PreferencesGlanceStateDefinition,
            glanceId
        ) { prefs ->
            prefs.toMutablePreferences().apply {
                this[key] = isRefreshing
            }
        }
        when (widgetType) {
            WidgetType.APP_WIDGET -> AppWidget().update(context, glanceId)
            WidgetType.KEYGUARD_WIDGET -> KeyguardWidget().update(context, glanceId)
        }
        Log.d("WIDGETREFRESH", "Widget refreshing = $isRefreshing for $widgetType")
    }

    /**
     * Refreshes one widget: raises its spinner flag, resolves the location, forces a replacing
     * fetch and then schedules the flag to clear. The work runs on a new main-dispatcher coroutine
     * and the function returns immediately.
     */
    @JvmStatic
    fun startWidgetRefresh(
        context: Context,
        glanceId: GlanceId,
        widgetType: WidgetType = WidgetType.APP_WIDGET,
        listener: RefreshCallback? = null
    ) {
        Log.d("WIDGETREFRESH", "=== START WIDGET REFRESH ===")
        Log.d("WIDGETREFRESH", "\uD83C\uDFF7\uFE0F Widget Type: $widgetType")

        currentGlanceId = glanceId

        CoroutineScope(Dispatchers.Main).launch {
            try {
                setWidgetRefreshing(context, glanceId, widgetType, true)

                val locationResult = getRealLocation(context)
                Log.d("WIDGET_LOC", "Location: ${locationResult?.location} City: ${locationResult?.cityName} ")
                val latitude: Double
                val longitude: Double
                val cityName: String

                // A missing location and a missing city name are handled the same way: cached
                // coordinates and the last saved city name are used.
                if (locationResult == null || locationResult.cityName.isNullOrEmpty()) {
                    // USE CACHE
                    latitude = getCachedLatitude(context)
                    longitude = getCachedLongitude(context)

                    Log.w("WIDGET_LOC", "Fallback to cache. Context: ${context.javaClass.name}")
                    // This coroutine runs on the main dispatcher, so the toast can be shown
                    // directly.
                    Toast.makeText(
                        context,
                        context.getResources().getString(R.string.toast_location_not_found),
                        Toast.LENGTH_LONG
                    ).show()

                    // USE CACHED CITY NAME
                    cityName = PrefsUtils.getInstance()
                        .getString2(context, "PRAYERTIME_DB_LAST_SAVED_CITY_NAME") ?: ""
                } else {
                    // USE REAL LOCATION
                    latitude = locationResult.location.latitude
                    longitude = locationResult.location.longitude
                    cityName = locationResult.cityName

                    // Only a location that resolved to a city name is cached, so the cache never
                    // holds coordinates whose lookup failed.
                    saveLocation(context, locationResult.location, cityName) // Cache for next time
                    Log.d("WIDGETREFRESH", "Using REAL location: $latitude, $longitude")
                }

                // Fetch Data
                withContext(Dispatchers.IO) {
                    // fetchPrayerTimes returns as soon as the request is queued, so this block
                    // does not wait for the response; only the listener sees the outcome.
                    fetchPrayerTimes(
                        context = context,
                        latitude = latitude,
                        longitude = longitude,
                        replaceData = true,
                        cityCode = "",
                        cityName = cityName,
                        listener = listener,
                        forceRefresh = true
                    )
                }

            } catch (e: Exception) {
                Log.e("WIDGETREFRESH", "Refresh failed", e)
                listener?.onResult(null)
            } finally {
                // Runs on success and on exception, so the spinner flag is always scheduled to
                // clear, even when the fetch is still in flight.
                stopWidgetRefresh(context,glanceId, widgetType)
            }
        }
    }

    /**
     * Clears the refreshing flag from a separate main-dispatcher coroutine after a 500 ms pause
     * and redraws the widget; failures are only logged.
     */
    @JvmStatic
    private fun stopWidgetRefresh(context: Context,glanceId: GlanceId, widgetType: WidgetType) {
        Log.d("PRAYERTIME", "=== STOPPING WIDGET REFRESH ===")
        Log.d("PRAYERTIME", "\uD83C\uDFF7\uFE0F Widget Type: $widgetType")

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Small delay
                delay(500)

                // Turn OFF spinner state
                val key = WidgetRefreshKeys.refreshingKey(widgetType)

                updateAppWidgetState(
                    context, PreferencesGlanceStateDefinition, glanceId) { prefs ->
                    prefs.toMutablePreferences().apply {
                        this[key] = false
                    }
                }

                // Redraw widget
                when (widgetType) {
                    WidgetType.APP_WIDGET -> AppWidget().update(context, glanceId)
                    WidgetType.KEYGUARD_WIDGET -> KeyguardWidget().update(context,glanceId)
                }

                Log.d("PRAYERTIME", "Widget refresh stopped for $widgetType")
            } catch (e: Exception) {
                Log.e("PRAYERTIME", "Stop refresh error", e)
            }
        }
    }

    /**
     * Computes one day's prayer times at the cached coordinates in the device's UTC offset. For
     * method 7 with country "ID", it swaps in the stored rows when any exist. Each returned entry
     * gets its note set to the formatted clock time.
     */
    @JvmStatic
    fun calculatePrayerTimes(
        context: Context,
        date: Date
    ): ArrayList<PrayerTime> {
        val pref = PrefsUtils.getInstance()
        val lat = pref.getString2(context, "last_location_lat")
        val lng = pref.getString2(context, "last_location_long")

        // A "Z" pattern with no zone set formats in the device's default zone, e.g. "+0700"; the
        // minutes count too, so "+0530" gives 5.5.
        val gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault())
        val sdf = SimpleDateFormat("Z")
        val localTimeZone = sdf.format(gmt.time)

        // get plus minus sign
        val plusMinusSign = localTimeZone.substring(0, 1)
        // get time zone hour
        val hourTimeZone = localTimeZone.substring(1, 3)

        // Hours plus minutes over 60; for "-0300" this gives 3.0 here, and the sign below makes it
        // -3.0.
        val hourFloat = (hourTimeZone.toDoubleOrNull() ?: 0.0) + (localTimeZone.substring(3, 5).toDoubleOrNull() ?: 0.0) / 60

        val userAuto = pref.getBoolean2(context, "auto_setting")

        // If "+" take it as 1, otherwise -1
        val sign = if (plusMinusSign.equals("+", ignoreCase = true)) 1.0 else -1.0

        // Calculate actual offset
        val localTimezone = sign * hourFloat
        val calculator = PrayerTimeCalculator()

        // With "auto_setting" on, the calculation method, juristic method and minute adjustments
        // come from the recommended settings. Otherwise they come from the user's own preferences.
        if (userAuto) {
            val method = SettingMessenger.getRecommendedSettings(context)
            calculator.setCalcMethod(method[0])

            calculator.setJuristicMethod(method[1])

            calculator.setAdjustments(getDefaultAdjustments(context))
        } else {
            calculator.setCalcMethod(SettingMessenger.readCalcMethod(context))

            calculator.setJuristicMethod(pref.getInt2(context, "juristic_method"))

            calculator.setAdjustments(getAdjustments(context))
        }
        calculator.setTimeFormat(pref.getInt2(context, "timeformat"))
        calculator.setAsrMethod(calculator.getAsrMethod())
        calculator.setDaylightSaving(
            pref.getInt2(
                context,
                "daylight_saving"
            )
        )

        val latitude: Double
        val longitude: Double
        if (lat.isNullOrEmpty() || lng.isNullOrEmpty()) {
            latitude = -6.211544 // default Jakarta lat
            longitude = 106.845172 // default Jakarta long
        } else {
            latitude = (lat as String?)!!.toDouble()
            longitude = (lng as String?)!!.toDouble()
        }

        var prayerTimes: ArrayList<PrayerTime> = calculator.buildPrayerTimes(
            date = toCalendar(date),
            latitude = latitude,
            longitude = longitude,
            timeZone = localTimezone
        )

        val selectedLocationCountryCode = pref.getString2(context, "last_country_id")
        // In this case the downloaded rows stand in for the computed list. Under manual settings
        // each row is shifted by the user's minute adjustments; under auto settings they are used
        // as stored.
        if (calculator.getCalcMethod() == 7 && selectedLocationCountryCode.equals("ID")) {
            val prayerTimeDbArrayList = ArrayList(getPrayerTimesFromDb(context, date))
            val adjustments = getAdjustments(context)

            if (!userAuto) {
                for (prayerTime in prayerTimeDbArrayList) {
                    val prayerTimeMillis = prayerTime.time
                    // IMSAK shares the fajr adjustment. Example: an adjustment of 2 moves the time
                    // by 120,000 ms.
                    val adjustment: Int = when (prayerTime.prayerType) {
                        PrayerTime.PrayerType.IMSAK, PrayerTime.PrayerType.FAJR -> adjustments[0]
                        PrayerTime.PrayerType.SYURUQ -> adjustments[1]
                        PrayerTime.PrayerType.DHUHR -> adjustments[2]
                        PrayerTime.PrayerType.ASR -> adjustments[3]
                        PrayerTime.PrayerType.MAGHRIB -> adjustments[4]
                        PrayerTime.PrayerType.ISHA -> adjustments[6]
                    }
                    prayerTime.time = prayerTimeMillis + adjustment * 60000
                }
            }

            // With no stored rows, a non-forced appending fetch is started and this call still
            // returns the computed times. The fetch is subject to the backoff gate.
            if (prayerTimeDbArrayList.isEmpty()) {
                fetchPrayerTimes(context, latitude, longitude, "", false)
            } else {
                prayerTimes = prayerTimeDbArrayList
            }
        }
        // The note is formatted in the device's default zone, using the 12-hour or 24-hour choice
        // from preferences.
        val format: SimpleDateFormat = createTimeFormat(context, localTimezone)

        for (prayerTime in prayerTimes) {
            prayerTime.note = format.format(Date(prayerTime.time))
        }

        return prayerTimes
    }

    /**
     * Deletes every stored row on a new IO scope; the call returns before the delete completes.
     */
    private fun clearPrayerTimeDb(context: Context) {
        Log.d("PRAYERTIME", "clearPrayerTimeDb")
        val prayerTimeDao = PrayerTimeDatabase.Companion.getDatabase(context).prayerTimeDao()
        val DAO_IO_SCOPE = CoroutineScope(Dispatchers.IO)
        DAO_IO_SCOPE.launch {
            prayerTimeDao.deleteAll()
        }
    }

    /**
     * Appends the path to basedUrl with no separator and formats the coordinates to three decimals
     * in English, so 1.23456 becomes "1.235". The id parameter is added only for a non-empty code.
     */
    @JvmStatic
    fun buildCitySearchUrl(basedUrl: String, latitude: Double, longitude: Double, cityCode: String?): String {
        var url =
            basedUrl+"search/city?latitude=%.3f&longitude=%.3f"
        url = String.format(Locale("en"), url, latitude, longitude)
        if (cityCode != null && cityCode.isNotEmpty()) {
            url += ("&id=" + cityCode)
        }
        return url
    }

    /**
     * @param prayerTime Today's prayer time
     * @param context Used to calculate the prayer times
     * @return The closest prayer time to now (inclusive).
     */
    @JvmStatic
    fun getClosestPrayerTime(
        prayerTime: ArrayList<PrayerTime>?,
        context: Context
    ): PrayerTime {
        var prayerTime = prayerTime
        val calendarX = System.currentTimeMillis()
        val now = Date()
        if (prayerTime == null) {
            prayerTime = calculatePrayerTimes(context, now)
        }
        // Use yesterday's last prayer time as the fallback value
        val yesterdayPrayerTime = calculatePrayerTimes(context, Date(now.time - (1000*60*60*24)))
        // Sorted ascending so that the last element is yesterday's latest prayer time, which
        // serves as the result when nothing today qualifies.
        Collections.sort(yesterdayPrayerTime,object : Comparator<PrayerTime?>  {
                override fun compare(o1: PrayerTime?, o2: PrayerTime?): Int {
                    return o1!!.time.compareTo(o2!!.time)
                }
            })
        var closest: PrayerTime = yesterdayPrayerTime[yesterdayPrayerTime.size - 1] // The last of yesterday...

        var diff = Long.MAX_VALUE
        // IMSAK is skipped. Among entries for which compareWithTime returns -1 or 0, the one with
        // the smallest absolute distance to now wins, so list order does not matter and the first
        // of any tie is kept.
        for (time in prayerTime) {
            if (time.prayerType != PrayerTime.PrayerType.IMSAK) {
                when (time.compareWithTime(calendarX)) {
                    -1, 0 -> if (abs((calendarX - time.time).toDouble()) < diff) {
                        closest = time
                        diff = abs((calendarX - time.time).toDouble()).toLong()
                    }
                }
            }
        }

        return closest
    }

    /**
     * @param currentPrayTime The prayer time to start from
     * @param context For timezone purpose
     * @return The next prayer time after currentPrayTime, searching today and the two following days.
     */
    @JvmStatic
    fun getNextPrayerTime(
        currentPrayTime: PrayerTime,
        context: Context
    ): PrayerTime {
        var loopDate = Date()
        // Scans today's times and the next two days' times, starting from now rather than from
        // currentPrayTime's day, and returns the first non-IMSAK time strictly after
        // currentPrayTime.
        for (q in 0..2) {
            val x: ArrayList<PrayerTime> = calculatePrayerTimes(context, loopDate)

            x.sortWith(object : Comparator<PrayerTime?> {
                override fun compare(o1: PrayerTime?, o2: PrayerTime?): Int {
                    return o1!!.time.compareTo(o2!!.time)
                }
            })

            for (time in x) {
                if (time.prayerType != PrayerTime.PrayerType.IMSAK) {
                    if (time.time > currentPrayTime.time) {
                        return time
                    }
                }
            }

            // Since the day is over, use tomorrow's time
            loopDate = Date(loopDate.time + (DateUtils.DAY_IN_MILLIS))
        }

        // Returned unchanged when nothing later is found within the three days.
        return currentPrayTime
    }

    /**
     * Searches up to three days from today for the first non-IMSAK time for which compareWithTime
     * returns 1, or 0 when inclusive is true. A passed-in list is used only for the first day.
     */
    @JvmStatic
    fun findCurrentPrayerTime(
        prayerTimes: ArrayList<PrayerTime>?,
        today: Date,
        inclusive: Boolean,
        context: Context
    ): PrayerTime {
        val calendarX = System.currentTimeMillis()

        var prayerTimes = prayerTimes
        var date = today
        var i = 3
        while (i > 0) {
            i--
            if (prayerTimes == null) {
                prayerTimes = calculatePrayerTimes(context, date)
            }

            // Sorting in place also reorders the caller's list.
            prayerTimes.sortWith(object : Comparator<PrayerTime?> {
                override fun compare(o1: PrayerTime?, o2: PrayerTime?): Int {
                    return o1!!.time.compareTo(o2!!.time)
                }
            })

            for (prayerTime in prayerTimes) {
                if (prayerTime.prayerType != PrayerTime.PrayerType.IMSAK) {
                    when (prayerTime.compareWithTime(calendarX)) {
                        0 -> if (inclusive) {
                            return prayerTime
                        }

                        1 -> return prayerTime
                    }
                }
            }

            date = Date(date.time + (DateUtils.DAY_IN_MILLIS))
            // Clearing the list makes the next pass compute times for the advanced date.
            prayerTimes = null
        }
        // Reached after three empty passes, with date three days past today.
        throw NoPrayerTimeException(date)
    }


    /**
     * Wraps the date in a calendar using the default zone and locale, the form
     * PrayerTimeCalculator.buildPrayerTimes takes.
     */
    fun toCalendar(date: Date): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }

    /**
     * Suspends until the location tracker reports a result. It returns null when the location is
     * null or the request fails; otherwise it returns the location with a geocoded city name,
     * which can still be null.
     */
    suspend fun getRealLocation(context: Context): LocationResult? =
        suspendCancellableCoroutine { continuation ->
            // 1. Declare repositoryInstance here so Listener can see it
            // 2. Define the listener
            var repositoryInstance: LocationTracker? = null
            val realListener = object : LocationUpdateListener {
                override fun onLocationReceived(location: Location?) {
                    repositoryInstance?.stopLocationUpdates() // Stop to save battery
                    Log.d("WIDGET_LOC", "Location: $location")
                    // The continuation is resumed with null directly, so no geocoding is
                    // attempted.
                    if (location == null) {
                        continuation.resume(null)
                        return
                    }

                    // Location found, now get city name on BACKGROUND thread
                    CoroutineScope(Dispatchers.IO).launch {
                        val city = getCityFromLocation(context, location)
                        Log.d("WIDGET_LOC", "Location: $location City: $city ")

                        continuation.resume(LocationResult(location, city))
                    }
                }

                override fun onLocationFailed() {
                    repositoryInstance?.stopLocationUpdates()
                    continuation.resume(null) // Fail safe
                }
            }

            // 3. Initialize Repository and Request Location
            repositoryInstance = LocationTracker(
                context,
                realListener
            )
            repositoryInstance.fetchCurrentLocation()

            // 4. Cleanup if coroutine is cancelled
            continuation.invokeOnCancellation {
                // Stops location updates when the waiting coroutine is cancelled before a result
                // arrives.
                repositoryInstance?.stopLocationUpdates()
            }
        }

}
