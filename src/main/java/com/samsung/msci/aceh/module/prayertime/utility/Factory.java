/*
 * Central creation point for intents, bundles, fragments, handlers, controllers, location helpers,
 * dates and HTTP clients, reached through one shared instance from getInstance. Callers ask it for
 * objects instead of calling constructors, and setInstance can swap the shared instance so every
 * later getInstance call returns the substitute. It also keeps one lazily built HTTP client per
 * instance, and offers a static network check that needs no instance.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeCityController;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeController;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeSettingController;
import com.samsung.msci.aceh.module.prayertime.controller.QiblaController;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeCalendarFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeCityFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeCityHandler;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeDatePickerFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeHandler;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeSettingFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeSettingHandler;
import com.samsung.msci.aceh.module.prayertime.view.QiblaFragment;
import com.samsung.msci.aceh.module.prayertime.view.QiblaHandler;

import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class Factory {
    /************************************************************
     *                 DECLARED CONSTANTS
     ************************************************************/

    private static final String                     TAG         = Factory.class.getSimpleName();

    /************************************************************
     *                 DECLARED VARIABLE
     ************************************************************/

    private static Factory                          instance    = null;

    /**
     * Built on the first getHttpClient call and reused for the life of this Factory.
     */
    private HttpClient                              httpClient  = null;

    /************************************************************
     *                 CONSTRUCTORS AND DESTRUCTORS
     ************************************************************/


    private Factory() {
        super();
    }

    /**
     * Replaces the shared instance. Passing null makes the next getInstance build a new Factory,
     * which also starts without an HTTP client.
     */
    public synchronized static void setInstance(Factory instance) {
        Factory.instance = instance;
    }

    /**
     * Lazily creates the instance; the class lock keeps two threads from each creating one.
     */
    public synchronized static Factory getInstance() {
        if (instance == null) {
            instance = new Factory();
        }

        return instance;
    }

    public Intent createIntent(Context context, Class<? extends Activity> clazz) {
        return new Intent(context, clazz);
    }

    public Intent createIntent(String action) {
        return new Intent(action);
    }

    public Intent createIntent() {
        return new Intent();
    }

    public Bundle createBundle() {
        return new Bundle();
    }



    /**
     * Only PrayerTimeSettingFragment is supported; any other class yields null, so callers must
     * check the result.
     */
    public Fragment getFragment(Class<? extends Fragment> clazz) {
        if (clazz.equals(PrayerTimeSettingFragment.class)) {
            return new PrayerTimeSettingFragment();
        }

        return null;
    }

    /**
     * Setting and prayer-time handlers are new on each call, while the city handler comes from
     * PrayerTimeCityHandler.getInstance and so is shared; unknown classes return null.
     */
    public final Handler createHandler(Class<? extends Handler> clazz, Fragment fragment) {
        if (clazz.equals(PrayerTimeSettingHandler.class)) {
            return new PrayerTimeSettingHandler(fragment);
        } else if (clazz.equals(PrayerTimeHandler.class)) {
            return new PrayerTimeHandler(fragment);
        }  else if (clazz.equals(PrayerTimeCityHandler.class)) {
            return PrayerTimeCityHandler.getInstance(fragment);
        }

        return null;
    }

    /**
     * Chooses by the fragment's runtime type, and each cast picks the PrayerTimeController
     * constructor for that fragment type, passing the fragment's activity along. Any other
     * fragment, including null, returns null.
     */
    public PrayerTimeController createPrayertimeController(Handler handler, Fragment currentFragment) {
        if (currentFragment instanceof PrayerTimeFragment) {
            return new PrayerTimeController(handler, (PrayerTimeFragment) currentFragment, currentFragment.getActivity());
        } else if (currentFragment instanceof PrayerTimeCalendarFragment) {
            return new PrayerTimeController(handler, (PrayerTimeCalendarFragment) currentFragment, currentFragment.getActivity());
        } else if (currentFragment instanceof PrayerTimeDatePickerFragment) {
            return new PrayerTimeController(handler, (PrayerTimeDatePickerFragment) currentFragment, currentFragment.getActivity());
        }

        return null;
    }

    public PrayerTimeSettingController createPrayerTimeSettingController(Handler handler, Activity activity) {
        return new PrayerTimeSettingController(handler, activity);
    }

    public PrayerTimeCityController createPrayertimeCityController(Handler handler, PrayerTimeCityFragment currentFragment) {
        return new PrayerTimeCityController(handler, currentFragment, currentFragment.getActivity());
    }

    public UtilityLocation createUtilityLocation(Context context, UtilityLocationListener listener) {
        return new UtilityLocation(context, listener);
    }

    public Date createDateNow() {
        return new Date();
    }

    /**
     * Synchronized so that concurrent first calls build only one client; once it exists, later
     * context and params arguments have no effect.
     */
    public synchronized HttpClient getHttpClient(Context context, HttpParams httpParams) {
        if (httpClient == null) {
            httpClient = createHttpClient(context, httpParams);
        }

        return httpClient;
    }

    private HttpClient createHttpClient(Context context, HttpParams httpParams) {
        return new DefaultHttpClient(httpParams);
    }

    public IntentFilter createIntentFilter(String action) {
        return new IntentFilter(action);
    }

    public QiblaController createQiblaController(Handler handler, Fragment currentFragment, QiblaFragment qiblaFragment) {
        return new QiblaController(handler, currentFragment, qiblaFragment);
    }

    public Handler createQiblaHandler(QiblaFragment fragment) {
        // Returns QiblaHandler's shared instance rather than a new handler.
        return QiblaHandler.getInstance(fragment);
    }

    public FragmentTransaction createFragmentTransaction(FragmentActivity activity) {
        // Starts a transaction on the activity's support fragment manager; the caller must commit
        // it.
        return activity.getSupportFragmentManager().beginTransaction();
    }

    public void setLogoWithPadding(AppCompatActivity activity, int logoResId) {
        // Fetches the drawable by resource id and sets it as the support action bar's logo.
        Drawable icon = activity.getResources().getDrawable(logoResId);
        activity.getSupportActionBar().setLogo(icon);
    }

    public static boolean checkInternetConnection(Context context) {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself both available and connected;
        // no active network gives false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

}
