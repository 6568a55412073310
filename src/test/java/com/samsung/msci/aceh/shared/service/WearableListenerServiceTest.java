/*
 * Seeds the prayer-time preferences with a manual location, a city and a Hijri adjustment. It then
 * hands the listener service a /prayertime/sync message from the watch and, through
 * WearDataLayerStandIn, reads back the data items the service put and the reply it sent. A second
 * message on an /analytics/ path checks that the service logs the event name taken from that path
 * under the WEARABLE tag.
 */
package com.samsung.msci.aceh.shared.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Date;

/** The watch asks for prayer times; the phone puts them on the data layer and answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WearDataLayerStandIn.class)
public class WearableListenerServiceTest {

    @Test
    public void syncPutsTimesLocationAndAdjustmentThenAnswersTheWatch() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        PrefsUtils prefs = PrefsUtils.getInstance();
        // Marking the location manual lets the test supply coordinates and city directly through
        // the preferences that follow.
        prefs.putBoolean2(app, "is_manual_location", true);
        prefs.putString2(app, "last_location_lat", "5.5483");
        prefs.putString2(app, "last_location_long", "95.3238");
        prefs.putString2(app, "last_city", "Banda Aceh");
        prefs.putInt2(app, "HIJRIADJ", 1);

        WearableListenerService service = Robolectric.setupService(WearableListenerService.class);
        service.onMessageReceived(message("/prayertime/sync"));
        // Idling the main looper lets any work the service posted there finish before the shadow's
        // items and messages are read.
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray times = new JSONArray(
                WearDataLayerStandIn.items.get("/prayertime/daily_prayertime").getString("daily_prayertime"));
        // The per-day count comes from the same utility, so 15 days of times means 15 × that count
        // entries, e.g. 75 if a day has 5.
        int perDay = PrayerTimeUtility.calculatePrayerTimes(app, new Date()).size();
        assertEquals(15 * perDay, times.length());
        DataMap location = WearDataLayerStandIn.items.get("/prayertime/location");
        assertEquals("Banda Aceh", location.getString("location_name"));
        // The longitude was stored as the string "95.3238" and comes back as a double, so the 1e-9
        // tolerance allows only rounding.
        assertEquals(95.3238, location.getDouble("location_longitude"), 1e-9);
        assertEquals(1, WearDataLayerStandIn.items.get("/prayertime/hijri_adjustment").getInt("hijri_adjustment"));
        // Comparing the whole list shows the reply went to the asking node and that the sync sent
        // no other message.
        assertEquals(Arrays.asList(WearDataLayerStandIn.WATCH + " /prayertime/sync-success"),
                WearDataLayerStandIn.messages);

        // the watch's analytics events are logged under their own name
        service.onMessageReceived(message("/analytics/open_quran"));
        assertTrue(ShadowLog.getLogsForTag("WEARABLE").stream().anyMatch(l -> l.msg.equals("Analytics: open_quran")));
    }

    /**
     * Builds a MessageEvent from WATCH with the given path and an empty payload, so the service
     * can only act on the path.
     */
    private static MessageEvent message(String path) {
        return new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return path; }
            @Override public String getSourceNodeId() { return WearDataLayerStandIn.WATCH; }
            @Override public byte[] getData() { return new byte[0]; }
        };
    }
}
