/*
 * Stores environment and device ids in shared preferences and sends analytics events to Firebase.
 * Every event goes through logEventWithParameters, which sets the user and device ids as user
 * properties, then adds device, version, session time and user id to the caller's parameters
 * before logging. The environment id read from preferences is appended to the app version name.
 * Two helpers turn timestamps and minute durations into labels for callers.
 */
package app.analytics

import android.content.Context
import android.os.Build
import android.text.format.DateFormat
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import com.jaredrummler.android.device.DeviceName
import java.text.SimpleDateFormat
import java.util.Date

object AnalyticsLogger {

    @JvmStatic
    fun getEnvironmentId(context: Context): String? {
        return AppPrefs.getString(context, "environmentId")
    }

    @JvmStatic
    fun setEnvironmentId(context: Context, value: String?) {
        AppPrefs.putString(context, "environmentId", value)
    }

    @JvmStatic
    fun setDeviceId(context: Context?, value: String?) {
        AppPrefs.putString(context, "DEVICE_ID", value)
    }

    private fun getUserId(context: Context?): String? {
        return AppPrefs.getStringOrDefault(context, "USER_ID", "0")
    }

    @JvmStatic
    fun formatTimestamp(time: Long): String {
        // A new formatter per call, in the default locale and time zone, so no formatter instance
        // is shared between threads.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        return format.format(Date(time))
    }

    // Buckets a duration in minutes into a coarse label.
    @JvmStatic
    fun formatDuration(duration: Long): String {
        // Checks run from the largest bucket down and the first match wins: 60 or more gives ">= 1
        // hour", 30 gives "< 30 minute", 5 gives "< 5 minute", and 0 or any negative gives "< 1
        // minute".
        if (duration >= 60) {
            return ">= 1 hour"
        } else if (duration > 30) {
            return "< 1 hour"
        } else if (duration > 15) {
            return "< 30 minute"
        } else if (duration > 5) {
            return "< 15 minute"
        } else if (duration >= 1) {
            return "< 5 minute"
        }
        return "< 1 minute"
    }

    @JvmStatic
    fun logEvent(eventName: String, context: Context?) {
        logEventWithParameters(eventName, context, emptyMap())
    }

    @JvmStatic
    fun logEventWithParameters(eventName: String, context: Context?, parameters: Map<String, String>) {
        if (context == null) return
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val environmentId = getEnvironmentId(context)
        var appVersion = AppVersionInfo.getAppVersion(context)
        // A version name v with environment id e becomes v_e; a null or blank id leaves the
        // version name unchanged.
        if (!environmentId.isNullOrBlank()) {
            appVersion += "_$environmentId"
        }

        firebaseAnalytics.setUserProperty("USER_ID", getUserId(context))
        firebaseAnalytics.setUserProperty("DEVICE_ID", AppPrefs.getStringOrDefault(context, "DEVICE_ID", ""))
        Log.d("AnalyticUtility", "logAnalytics $eventName $parameters")
        val bundle = ParametersBuilder()
        for ((key, value) in parameters) {
            bundle.param(key, value)
        }
        // Fixed keys are put after the caller's parameters, so a caller entry with the same key is
        // replaced.
        bundle.param("DEVICE_NAME", Build.MANUFACTURER + " " + DeviceName.getDeviceName())
        bundle.param("DEVICE_ID", AppPrefs.getStringOrDefault(context, "DEVICE_ID", ""))
        bundle.param("APP_VERSION", appVersion)
        bundle.param("SESSION_TIME", DateFormat.format("MM-dd-yyyy hh:mm:ss", Date()).toString())
        bundle.param("DEVICE_MODEL", Build.MODEL)
        bundle.param("USER_ID", getUserId(context) ?: "")
        firebaseAnalytics.logEvent(eventName, bundle.bundle)
    }


}
