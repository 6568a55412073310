/*
 * Robolectric tests for choosing a city, starting from the location row on the sholat tab.
 * openCityScreen clicks the row, reads the intent the tab started for a result, builds
 * CustomPrayerTimeCityActivity from that intent, and waits until the fragment's city adapter
 * exists; shownCities then reads the visible city names back from the list. The tests cover three
 * paths: the server's list is cached, searched and used to pick a city that the tab shows
 * afterwards; when the server is stopped, the bundled list is shown and nothing is cached; and a
 * GPS fix is named after the server's nearest city. setUp saves manual Jakarta settings with
 * method 3.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import static com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeTabTest.openTab;
import static com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeTabTest.savedSettings;
import static com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeTabTest.text;
import static com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.model.City;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import stubs.StubServer;

/** Choosing the city: from the tab's location row to the city screen and back. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeCityTest {

    private StubServer server;
    private Application app;
    private TimeZone savedZone;

    @Before
    public void setUp() throws Exception {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
        CommonUtility.initBaseUrls(app);
        CommonPrefs.getInstance().putBoolean(app, "SHOLAT_DISCLOSURE", true);
        savedSettings(app, 3, -6.2088, 106.8456, "Jakarta");
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(savedZone);
    }

    /**
     * Robolectric records started activities but never launches them, so the helper builds the
     * screen from the recorded intent and runs it through create, start and resume with setup().
     */
    private CustomPrayerTimeCityActivity openCityScreen(PrayerTimeMainFragment tab) throws InterruptedException {
        tab.requireView().findViewById(R.id.cl_location).performClick();
        Intent intent = shadowOf(tab.requireActivity()).getNextStartedActivityForResult().intent;
        assertEquals(CustomPrayerTimeCityActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CustomPrayerTimeCityActivity> controller =
                Robolectric.buildActivity(CustomPrayerTimeCityActivity.class, intent).setup();
        CustomPrayerTimeCityActivity screen = controller.get();
        // The city list arrives asynchronously. waitFor idles the looper and sleeps until the
        // adapter is set, and fails after about 150 rounds if it never appears.
        waitFor(() -> fragment(screen).getCityAdapter() != null);
        return screen;
    }

    private static PrayerTimeCityFragment fragment(CustomPrayerTimeCityActivity screen) {
        // The fragment is found by the id of the container it lives in, fg_prayertime, inside the
        // city activity.
        return (PrayerTimeCityFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fg_prayertime);
    }

    /**
     * Walks the adapter in order and collects only the items that are City objects; any other kind
     * of row is skipped and does not appear in the returned names.
     */
    private static List<String> shownCities(CustomPrayerTimeCityActivity screen) {
        ListAdapter adapter = fragment(screen).getCityListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof City) {
                names.add(((City) adapter.getItem(i)).cityName);
            }
        }
        return names;
    }

    /** The server's list (kept for next time), search, a pick saved and shown on the tab. */
    @Test
    public void chooseCityFromServerList() throws Exception {
        PrayerTimeMainFragment tab = openTab(app);
        CustomPrayerTimeCityActivity screen = openCityScreen(tab);

        // Bogor is only in the server's list, not in the bundled one
        assertTrue(shownCities(screen).contains("Bogor"));
        // The downloaded list is also written to the "citylist" preference, which is why Bogor
        // appears in the raw stored string.
        assertTrue(PrefsUtils.getInstance().getString2(app, "citylist").contains("Bogor"));

        // each query searches the whole list, also after another query of the same length
        screen.onQueryTextChange("bogo");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownCities(screen).contains("Bogor"));
        screen.onQueryTextChange("band");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = shownCities(screen);
        assertTrue(found.contains("Bandung"));
        assertTrue(found.contains("Banda Aceh"));
        // "band" has the same length as "bogo". Bandung and Banda Aceh showing up while Bogor
        // disappears proves the new query was run against the full list rather than against the
        // previous result.
        assertFalse(found.contains("Bogor"));

        int bandung = shownCities(screen).indexOf("Bandung");
        // getView builds the row for that adapter position, and the click goes to its inner
        // ll_city_item view, not to a ListView item click.
        fragment(screen).getCityListView().getAdapter().getView(bandung, null, fragment(screen).getCityListView())
                .findViewById(R.id.ll_city_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bandung", PrefsUtils.getInstance().getString2(app, "last_city"));
        // The latitude is stored as a string, so the assertion compares against the text
        // "-6.9175".
        assertEquals("-6.9175", PrefsUtils.getInstance().getString2(app, "last_location_lat"));

        // back on the tab, it shows the city and its times
        PrayerTimeMainFragment again = openTab(app);
        assertEquals("Bandung", text(again, R.id.tv_location));
        // Bandung's Fajr for today with method 3, standard Asr, no adjustments and a 24-hour
        // clock, computed by the same engine the tab uses.
        assertEquals(PrayerTimeTabTest.expected(java.util.Calendar.getInstance(), 3, 0, -6.9175, 107.6191, 0, "HH:mm",
                new int[7]), text(again, R.id.tv_fajr_time));
    }

    /** With the server out of reach the bundled list is shown, and not kept as the cached copy. */
    @Test
    public void bundledListWhenServerIsDown() throws Exception {
        PrayerTimeMainFragment tab = openTab(app);
        // The tab is opened while the server is up and the server is stopped only afterwards, so
        // only the city screen's list request finds it unreachable.
        server.stop();
        CustomPrayerTimeCityActivity screen = openCityScreen(tab);

        List<String> cities = shownCities(screen);
        assertTrue(cities.contains("Banda Aceh"));
        assertFalse(cities.contains("Bogor"));
        // A null "citylist" shows the fallback list was displayed but not stored in place of a
        // cached server copy.
        assertNull(PrefsUtils.getInstance().getString2(app, "citylist"));
    }

    /** Automatic detection: a fix the geocoder can't name is named by the server's nearest city. */
    @Test
    public void automaticLocation() throws Exception {
        // The GPS provider is switched on in the shadow LocationManager, so the city screen treats
        // automatic location as available.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PrayerTimeMainFragment tab = openTab(app);
        CustomPrayerTimeCityActivity screen = openCityScreen(tab);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix at -6.60, 106.80 is the case the class comment describes: the city name comes
        // from the server's nearest city, which the test expects to be Bogor.
        fix.setLatitude(-6.60);
        fix.setLongitude(106.80);
        // what the fused location provider hands the presenter
        fragment(screen).getPresenter().onLocationReceived(fix);
        // Naming the fix happens off the main thread, so the test polls until "last_city" turns
        // into Bogor.
        waitFor(() -> "Bogor".equals(PrefsUtils.getInstance().getString2(app, "last_city")));
        // savedSettings set "is_manual_location" to true, so reading false here shows the
        // automatic fix replaced the manual choice.
        assertFalse(PrefsUtils.getInstance().getBoolean2(app, "is_manual_location"));
        assertNotNull(PrefsUtils.getInstance().getString2(app, "last_location_lat"));
    }
}
