/*
 * Central factory and process-wide singleton that the prayer-time and qibla screens use to build
 * their handlers, presenters, controllers, location trackers, intents and HTTP client. Callers get
 * the single instance through sharedInstance. They pass a Handler made by createHandler into the
 * presenter or controller factories, together with the owning fragment or activity. The instance
 * keeps two pieces of shared state: one lazily built HttpClient that every caller reuses, and the
 * most recently created PrayerTimeController.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeCityFragment
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeCityPresenter
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeController
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeFragment
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeHandler
import com.samsung.msci.aceh.features.prayertime.presentation.qibla.QiblaFragment
import app.prayer.ui.AdjustmentHandler
import app.prayer.ui.CityHandler
import app.prayer.ui.PrayerAdjustmentPresenter
import app.prayer.ui.SettingHandler
import app.prayer.ui.SettingMessenger
import ui.prayer.qibla.QiblaDirectionTracker
import qibla.QiblaHandler
import java.util.Date
import org.apache.http.client.HttpClient
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.HttpParams

class AppContainer private constructor() {
    companion object {
        private val TAG = AppContainer::class.java.simpleName
        /**
         * Set on the first access of sharedInstance and kept for the life of the process.
         */
        private var instance: AppContainer? = null

        @JvmStatic
        fun isNetworkAvailable(activity: Context): Boolean {
            val connectivityManager =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo != null && connectivityManager
                .activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!
                .isConnected
        }

        /**
         * The getter is synchronized so two threads racing on first access cannot each create an
         * instance; once the null check has run it returns the stored instance, never null.
         */
        @JvmStatic
        @get:Synchronized
        val sharedInstance: AppContainer?
            get() {
                if (instance == null) {
                    instance = AppContainer()
                }
                return instance
            }
    }

    /**
     * Built on the first getHttpClient call and then shared by every later caller.
     */
    private var httpClient: HttpClient? = null
    /**
     * Chooses the Handler subclass by exact class match against four supported types; any other
     * class, including a subclass of one of them, yields null. The fragment is passed through
     * unchanged and may be null.
     */
    fun createHandler(handler: Class<*>, fragment: Fragment?): Handler? {
        var presenter: Handler? = null
        if (handler == SettingHandler::class.java) {
            presenter = SettingHandler(fragment)
        } else if (handler == PrayerTimeHandler::class.java) {
            presenter = PrayerTimeHandler(fragment)
        } else if (handler == CityHandler::class.java) {
            presenter = CityHandler.forFragment(fragment)
        } else if (handler == AdjustmentHandler::class.java) {
            presenter = AdjustmentHandler.forFragment(fragment)
        }
        return presenter
    }

    fun createIntent(): Intent {
        return Intent()
    }

    fun createIntentFor(context: Context?, c: Class<*>?): Intent {
        return Intent(context, c)
    }

    fun createIntentForAction(s: String?): Intent {
        return Intent(s)
    }

    /**
     * Both arguments must be non-null, or the !! throws NullPointerException; the same holds for
     * the handler in the city, prayer-time and qibla factories below.
     */
    fun createActivityHandler(handler: Handler?, activity: Activity?): PrayerAdjustmentPresenter {
        return PrayerAdjustmentPresenter(handler!!, activity!!)
    }

    fun createActivityHelper(handler: Handler?, activity: Activity?): SettingMessenger {
        return SettingMessenger(handler, activity)
    }

    fun createCityPresenter(
        handler: Handler?,
        fragment: PrayerTimeCityFragment,
    ): PrayerTimeCityPresenter {
        // The activity is taken from the fragment, so this must be called while the fragment is
        // attached, or requireActivity throws IllegalStateException.
        return PrayerTimeCityPresenter(handler!!, fragment, fragment.requireActivity())
    }

    private var prayerTimeController: PrayerTimeController? = null
    /**
     * Returns null unless the fragment is a PrayerTimeFragment; on success the new controller also
     * replaces the one remembered in prayerTimeController.
     */
    fun createPrayerTimeController(handler: Handler?, fragment: Fragment): PrayerTimeController? {
        if (fragment is PrayerTimeFragment) {
            val fragment1: PrayerTimeFragment = fragment
            var controller: PrayerTimeController =
                PrayerTimeController(handler!!, fragment1, fragment.requireActivity())
            setPrayerTimeController(controller)
            return controller
        }
        return null
    }

    fun createQiblaController(
        handler: Handler?, fragment: Fragment, fragment1: QiblaFragment?,
    ): QiblaDirectionTracker {
        return QiblaDirectionTracker(handler!!, fragment, fragment1!!)
    }

    fun createCompassHandler(fragment: QiblaFragment?): Handler {
        return QiblaHandler.getInstance(fragment)
    }

    /**
     * The activity and fragment variants register activity-result launchers inside
     * LocationTracker, so they must be called before the host reaches the started state.
     */
    fun createLocationFetcher(activity: ComponentActivity, listener: LocationUpdateListener): LocationTracker {
        return LocationTracker(activity, listener)
    }
    fun createFragmentLocationFetcher(fragment: Fragment, listener: LocationUpdateListener): LocationTracker {
        return LocationTracker(fragment, listener)
    }

    private fun createHttpClient(context: Context?, params: HttpParams?): HttpClient {
        return DefaultHttpClient(params)
    }

    /**
     * Synchronized so concurrent first calls build only one client; the params of the first call
     * win and params passed later are ignored.
     */
    @Synchronized
    fun getHttpClient(context: Context, params: HttpParams): HttpClient {
        if (httpClient == null) httpClient = createHttpClient(context, params)
        return httpClient!!
    }

    fun now(): Date {
        return Date()
    }

    /**
     * Overwrites any previously stored controller; createPrayerTimeController calls this for every
     * controller it builds.
     */
    fun setPrayerTimeController(controller: PrayerTimeController) {
        prayerTimeController = controller
    }
}
