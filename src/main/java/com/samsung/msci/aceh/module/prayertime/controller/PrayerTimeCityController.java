/*
 * Drives the prayer-time city screen through a Handler owned by the caller. One part loads the
 * city list, either from the cached "citylist" preference or by downloading JSON with
 * CityListTask, then parses and sorts it and posts it to the Handler. The other part finds the
 * current city: it checks that a provider is on, starts UtilityLocation updates with a 10 second
 * timeout, and on a fix runs ReverseGeoCityTask. That task reverse-geocodes the fix, queries the
 * nearest-city endpoint, saves the result as the last location and calls stopSearchLocation, which
 * finishes the activity. Handler codes: 0 carries the city list in obj, 1 is sent when a download
 * or search starts, 2 when the search stops, and 6 when no provider is on.
 */
package com.samsung.msci.aceh.module.prayertime.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.model.City;
import com.samsung.msci.aceh.module.prayertime.utility.CityListTask;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.features.prayertime.data.utils.NetworkHelper;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.module.prayertime.utility.UtilityLocation;
import com.samsung.msci.aceh.module.prayertime.utility.UtilityLocationListener;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeCityFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrayerTimeCityController implements UtilityLocationListener {

    /**
     * Format string: latitude and longitude fill the two %f slots, and a timestamp fills %d.
     */
    public static final String URL_TIMEZONE_API = "https://maps.googleapis.com/maps/api/timezone/json?location=%f,%f&timestamp=%d";

    public static final String SELECTED_CITY_EXTRA = "selectedCity";

    private FragmentActivity activity;

    /**
     * Non-null only while a location search is running, and cancelled by stopSearchLocation.
     */
    private CountDownTimer waitTimer;

    private PrayerTimeCityFragment fragment;

    private LocationManager locationManager;

    private UtilityLocation utilityLocation;

    private Handler handler;

    private CityListTask cityListTask;

    private ReverseGeoCityTask reverseGeoCityTask;

    public Handler getHandler() {
        return handler;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public PrayerTimeCityController(Handler handler,
            PrayerTimeCityFragment fragment, FragmentActivity context) {
        this.handler = handler;
        this.fragment = fragment;
        this.activity = context;
    }

    public void initData() {
        Logger.ilog("initData()", this);
        IslamicServices IS = getIslamicServices();
        // Only "in" is turned into "id", so the fixed "en" stays "en".
        String lang = convertLangID("en");
        // Builds <CDN base>cities/ID/en.json, the Indonesian city list in English.
        String url = String.format(
                IS.getUrlBasedCdn() + "cities/%s/%s.%s",
                "ID", lang,
                "json");
        Log.d("DEBUG", "initData prayertimecitycontorller : " + url);
        // With no cached list, it first posts code 1 and then downloads. With a cached list it
        // parses the cache and posts the cities right away.
        if (getCityList() == null) {
            Message msg = new Message();
            msg.what = 1;
            getHandler().sendMessage(msg);
            initCityList(url);
        } else {
            getCountryListPref();
        }
    }

    public String getCityList() {
        return PrayertimePreferencesUtility.getInstance().loadData(
                getActivity(), "citylist");
    }

    public String convertLangID(String lang) {
        if (lang.equals("in"))
            lang = "id";
        return lang;
    }

    public void initCityList(String url) {
        cityListTask = CityListTask.getInstance(getActivity(), getHandler());
        cityListTask.execute(url);
    }

    public void setResultState(City city) {
        Logger.ilog("setResultState()", this);
        if (city.getCityName() != null && !city.getCityName().equals("")) {

            PrayerTimeController.saveLastLocation(city.getLongCity(),
                    city.getLatCity(), city.getCityName(), getActivity());
        }

        Intent intentResult = Factory.getInstance().createIntent();
        getActivity().setResult(Activity.RESULT_CANCELED, intentResult);
    }

    public void finishActivity() {
        getActivity().finish();
    }

    public void getCountryListPref() {
        getCountryListPref(getCityList(), 1);
    }

    /**
     * The response must not be null, because parseJson calls equals on it. An empty string posts
     * an empty list.
     */
    public void getCountryListPref(String response, int save) {
        try {
            ArrayList<City> cityList = parseJson(response);
            if (cityList != null) {
                if (cityList.size() > 0) {
                    // The raw response is cached only when save is 1 and the parse found at least
                    // one city. The cached-list path passes 1, so it writes the same text back.
                    if (save == 1) {
                        PrayertimePreferencesUtility.getInstance().saveData(
                                getActivity(),
                                "citylist",
                                response);
                    }
                }
            }

            // Posted even when the list is empty; a JSONException skips this, so nothing is posted
            // at all.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = cityList;
            getHandler().sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element needs "code" and "city", otherwise a JSONException is thrown. Missing
     * coordinates default to 0.
     */
    public ArrayList<City> parseJson(String data) throws JSONException {
        final ArrayList<City> cityList = new ArrayList<City>();
        if (!data.equals("")) {
            JSONArray jlist = new JSONArray(data);
            for (int i = 0; i < jlist.length(); i++) {
                JSONObject jobject = jlist.getJSONObject(i);

                double lat = jobject.has("latitude") ? jobject
                        .getDouble("latitude") : 0;
                double lang = jobject.has("longitude") ? jobject
                        .getDouble("longitude") : 0;

                City city = new City();
                city.setId(jobject.getString("code"));
                // The country id is the text before the first "/" of the code: "ID/xyz" gives
                // "ID", and a code with no "/" is used whole.
                city.setCountryId(jobject.getString("code").split("/")[0]);
                city.setCityName(jobject.getString("city"));
                city.setLatCity(lat);
                city.setLongCity(lang);
                cityList.add(city);
            }
        }
        // Sorts by country id only. Collections.sort is stable, so cities of one country keep
        // their JSON order.
        Collections.sort(cityList, new Comparator<City>() {
            @Override
            public int compare(City lhs, City rhs) {
                return lhs.getCountryId().compareTo(rhs.getCountryId());
            }
        });
        return cityList;
    }

    public void initSearchLocation() {
        if (checkProviderGPS()) {
            // Runs for 10000 ms in total. Ticks every 1000 ms are ignored, and if nothing stops
            // the search first, onFinish shows a toast and ends the search.
            waitTimer = new CountDownTimer(10000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    Toast.makeText(
                            getActivity(),
                            getActivity().getResources().getString(
                                    R.string.toast_location_not_found),
                            Toast.LENGTH_LONG).show();
                    stopSearchLocation();
                }
            }.start();
            // The timer starts before the updates. A fix calls onLocationChanged on this
            // controller.
            setUtilityLocation((UtilityLocation) Factory.getInstance()
                    .createUtilityLocation(getActivity(), (UtilityLocationListener) this));
            getUtilityLocation().startUpdate();
            Message msg = new Message();
            msg.what = 1;
            getHandler().sendMessage(msg);
        } else {
            // Code 6 is sent when neither the GPS nor the network provider is on; no timer or
            // updates start.
            Message msg = new Message();
            msg.what = 6;
            getHandler().sendMessage(msg);
        }
    }

    public void stopSearchLocation() {

        // Does nothing if no search was started. Otherwise it stops updates, posts code 2,
        // finishes the activity and cancels the timeout, so this path always leaves the screen.
        if (getUtilityLocation() != null) {
            getUtilityLocation().stopUpdate();
            Message msg = new Message();
            msg.what = 2;
            getHandler().sendMessage(msg);

            if (getActivity() != null)
                getActivity().finish();

            if (waitTimer != null) {
                waitTimer.cancel();
                waitTimer = null;
            }
        }
    }

    public UtilityLocation getUtilityLocation() {
        return utilityLocation;
    }

    public void setUtilityLocation(UtilityLocation utilityLocation) {
        this.utilityLocation = utilityLocation;
    }

    /**
     * Builds a new IslamicServices on each call.
     */
    public IslamicServices getIslamicServices() {
        return new IslamicServices(getActivity());
    }

    public CityListTask getCityListTask() {
        return cityListTask;
    }

    public ReverseGeoCityTask getReverseGeoCityTask() {
        return reverseGeoCityTask;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("BG_LOC", getClass().getSimpleName() + "::onLocationChanged");

        if (location != null) {
            // Each non-null fix starts a new task and replaces the stored reference to any earlier
            // one.
            reverseGeoCityTask = new ReverseGeoCityTask(getActivity(),
                    location.getLatitude(), location.getLongitude());
            reverseGeoCityTask.execute();
        } else {
            Log.d("BG_LOC", getClass().getSimpleName()
                    + "::will stopUpdateLocation");
            stopSearchLocation();
        }
    }

    /**
     * Reverse-geocodes in the background, then on the UI thread builds a City, saves it as the
     * last location and ends the search. The response field carries the nearest-city JSON from
     * doInBackground to onPostExecute.
     */
    public class ReverseGeoCityTask extends AsyncTask<String, String, String> {
        Activity act;
        double latitude;
        double longitude;
        String response;

        public ReverseGeoCityTask(Activity act, double latitude,
                double longitude) {
            this.act = act;
            this.latitude = latitude;
            this.longitude = longitude;
            initDebugger();
        }

        private void initDebugger() {
        }

        @Override
        protected String doInBackground(String... params) {
            Geocoder geocoder;
            // Allows two Geocoder attempts: lim drops in finally after each pass, whatever the
            // outcome.
            int lim = 2;
            geocoder = new Geocoder(act, Locale.getDefault());
            while (lim > 0) {
                try {
                    List<Address> addresses = geocoder.getFromLocation(
                            latitude, longitude, 1);
                    Log.d("geo.dbg", "reverse-geo" + addresses);
                    if (addresses != null) {
                        for (Address address : addresses) {
                            // Uses the locality, or the sub-locality when the locality is null. An
                            // address counts only if that name is non-empty and the address has
                            // both coordinates.
                            String s = address.getLocality() != null ? address
                                    .getLocality() : address.getSubLocality();
                            Log.d("DEBUG LOCATION", "location:" + s);
                            boolean locality = (s != null && s.length() > 0
                                    && address.hasLatitude() && address
                                    .hasLongitude()) ? true : false;
                            if (locality) {

                                // The geocoded address's coordinates replace the fix's before the
                                // nearest-city lookup, so the lookup and the saved location use
                                // them.
                                longitude = address.getLongitude();
                                latitude = address.getLatitude();
                                fetchNearestCity();
                                return s;
                            }
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException ends the attempts at once, with no retry. Control then falls
                    // to the lookup using the fix's coordinates.
                    break;
                } finally {
                    lim--;
                }

            }

            // Reached when no usable address was found. The lookup still runs with the original
            // coordinates, and null tells onPostExecute to take the name from the server.
            fetchNearestCity();
            return null;
        }

        /**
         * Runs on the background thread. The base URL comes from the "SP_KEY_URL_BASED_API"
         * preference, and the blocking fetch stores its JSON text in response.
         */
        private void fetchNearestCity() {
            PrayertimePreferencesUtility pupreferences = PrayertimePreferencesUtility
                    .getInstance();
            String urlBase = pupreferences.loadData(getActivity(),
                    "SP_KEY_URL_BASED_API");
            String url = PrayerTimeUtility.composeNearestCityUrl(urlBase,
                    latitude, longitude, null);
            response = NetworkHelper.getInstance().fetchJsonSync(getActivity(),
                    url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            City city = new City();
            boolean success = response != null && !"".equals(response);
            if (success) {
                try {
                    JSONObject resobj = new JSONObject(response);
                    // A geocoder name wins. Without one, the server's "name" is used, and its
                    // latitude and longitude replace the current ones, defaulting to 0 when
                    // absent.
                    if (result != null) {
                        city.setCityName(result);
                    } else {
                        double lat, lang;
                        lat = resobj.has("latitude") ? resobj
                                .getDouble("latitude") : 0;
                        lang = resobj.has("longitude") ? resobj
                                .getDouble("longitude") : 0;

                        latitude = lat;
                        longitude = lang;

                        city.setCityName(resobj.getString("name"));
                    }
                    // A missing "countryName" or "country" throws here, which leaves the country
                    // fields unset. A missing "name" leaves the city unnamed, so nothing is saved.
                    city.setCountryName(resobj.getString("countryName"));
                    city.setCountryId(resobj.getString("country"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no server response, only a geocoder name can be set, and the country stays
                // empty.
                if (result != null) {
                    city.setCityName(result);
                }
            }

            city.setLatCity(latitude);
            city.setLongCity(longitude);

            // Saved only with a non-empty name. For example, if both the geocoder and the server
            // fail, the name is null and nothing is saved.
            if (city.getCityName() != null && !city.getCityName().equals("")) {
                PrayerTimeController.saveLastLocation(city.getLongCity(),
                        city.getLatCity(), city.getCityName(), getActivity());
            }

            // Always ends the search, which also finishes the activity, whether or not a city was
            // found.
            stopSearchLocation();
        }

    }

    /**
     * Stores the LocationManager for later use and returns true if either the GPS or the network
     * provider is on.
     */
    public boolean checkProviderGPS() {
        setLocationManager((LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE));
        return getLocationManager().isProviderEnabled(
                LocationManager.GPS_PROVIDER)
                || getLocationManager().isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER);
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * 0 only dismisses the dialog. 1 dismisses it and opens the location source settings. 2
     * dismisses it and finishes the activity. Any other value does nothing.
     */
    public void dialogButtonClick(int which) {
        Logger.ilog("dialogButtonClick()", this);
        if (which == 0) {
            // dialog exit
            fragment.getCityDialog().dismiss();
        } else if (which == 1) {
            fragment.getCityDialog().dismiss();
            // dialog option location setting
            final Intent locationIntent = Factory.getInstance().createIntent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Started from the fragment with request code 0, so the fragment receives the result.
            fragment.startActivityForResult(locationIntent, 0);
        } else if (which == 2) {
            // cancel
            fragment.getCityDialog().dismiss();
            fragment.getActivity().finish();
        }
    }

}
