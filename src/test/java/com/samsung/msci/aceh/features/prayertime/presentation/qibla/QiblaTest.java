/*
 * Drives the Qibla screen of MainActivity under Robolectric and checks the angles at which its
 * dial is drawn. setUp points the app at a stub server, saves a manual location in Merauke,
 * registers shadow accelerometer and magnetometer sensors and grants location permissions;
 * tearDown stops the server and restores the default locale. Each test first calls openQibla,
 * which decides whether the GPS provider is enabled before MainActivity is built. A test then
 * either hands the screen's tracker a location fix and feeds sensor readings, or leaves the fix
 * out. dialAngles reads the dial's rotations off a recording Canvas, and bearingToKaaba supplies
 * the angle the Kaaba dial is expected to add to the compass card.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import stubs.StubServer;
import ui.prayer.qibla.QiblaDirectionTracker;

/**
 * The Qibla dialog from the sholat tab's Qibla button. The phone lies flat with its top towards
 * magnetic east: gravity straight along z, the earth's field pointing to the phone's left (north)
 * and down.
 */
@RunWith(RobolectricTestRunner.class)
public class QiblaTest {
    // Merauke, where the declination is several degrees
    static final double LAT = -8.4932;
    static final double LNG = 140.4018;
    /**
     * Coordinates of the Kaaba in degrees, the target of bearingToKaaba.
     */
    static final double KAABA_LAT = 21.422609;
    static final double KAABA_LNG = 39.826168;

    /**
     * Started fresh for each test; its origin is saved as the server origin before the base URLs
     * are built from it.
     */
    private StubServer server;
    private Application app;
    private Locale savedLocale;
    private SensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void setUp() throws Exception {
        savedLocale = Locale.getDefault();
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
        CommonUtility.initBaseUrls(app);
        CommonPrefs.getInstance().putBoolean(app, "SHOLAT_DISCLOSURE", true);
        PrefsUtils prefs = PrefsUtils.getInstance();
        prefs.putString2(app, "first_time_use", "N");
        prefs.putString2(app, "first_time_use_v3", "N");
        prefs.putBoolean2(app, "is_manual_location", true);
        prefs.putBoolean2(app, "auto_setting", false);
        prefs.putInt2(app, "cal_method", 3);
        // The coordinates are stored as strings through String.valueOf, so they match LAT and LNG
        // exactly.
        prefs.putString2(app, "last_location_lat", String.valueOf(LAT));
        prefs.putString2(app, "last_location_long", String.valueOf(LNG));
        prefs.putString2(app, "last_city", "Merauke");

        // Both sensor features and both sensors must be present for the screen to find an
        // accelerometer and a magnetometer; feedReadings sends its events to whatever listeners
        // these two sensors have.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
        Locale.setDefault(savedLocale);
    }

    /**
     * Set by openQibla, so a test can still look up fragments after the Qibla screen has closed.
     */
    private MainActivity main;

    /**
     * Toggles the GPS provider before the activity exists, taps the Qibla button on the fragment
     * tagged sholah, and returns the fragment tagged QiblaFragment, or null if none was added.
     */
    private QiblaFragment openQibla(boolean gps) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Advancing the looper by one second lets posted startup work run, so that requireView on
        // the sholah fragment finds a view instead of throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.getSupportFragmentManager().findFragmentByTag("sholah").requireView().findViewById(R.id.btn_qibla).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (QiblaFragment) main.getSupportFragmentManager().findFragmentByTag("QiblaFragment");
    }

    /** Readings of the phone lying flat, its top towards magnetic east. */
    private void feedReadings() {
        // The same pair of readings is sent five times and the looper is idled once at the end;
        // because every reading is identical, the orientation the screen computes does not depend
        // on the count.
        for (int i = 0; i < 5; i++) {
            // x = -20 and z = -40: a field pointing to the phone's left and down, which per the
            // class comment is north, with the phone's top at magnetic east.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-20f, 0f, -40f}).build());
            // Gravity of 9.81 along z alone means the phone lies flat.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The angle each dial is drawn at, as QiblaView draws them: compass card, then the Kaaba dial. */
    static List<Float> dialAngles(View dial) {
        List<Float> angles = new ArrayList<>();
        // Records the running rotation each time a bitmap is drawn. save and restore are not
        // overridden, so rotations accumulate across both dials, and the second recorded angle
        // therefore includes the first.
        dial.draw(new Canvas() {
            float angle;

            @Override
            public void rotate(float degrees) {
                angle += degrees;
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                angles.add(angle);
            }
        });
        return angles;
    }

    /** Initial great-circle bearing from the place to the Kaaba, degrees east of north. */
    static double bearingToKaaba(double lat, double lng) {
        double from = Math.toRadians(lat);
        double to = Math.toRadians(KAABA_LAT);
        double dLng = Math.toRadians(KAABA_LNG - lng);
        // Uses the initial-bearing formula atan2(sin dλ·cos φ2, cos φ1·sin φ2 − sin φ1·cos φ2·cos
        // dλ), which gives a result in (-180, 180]. From Merauke dλ = 39.83 − 140.40 ≈ −100.6°, so
        // the bearing is west of north, about −69.8°, that is 290.2°.
        return Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(to),
                Math.cos(from) * Math.sin(to) - Math.sin(from) * Math.cos(to) * Math.cos(dLng)));
    }

    @Test
    public void dialPointsToTheKaaba() {
        QiblaFragment qibla = openQibla(true);
        assertNotNull(qibla);

        // what the fused location provider (Play services, absent here) hands the tracker
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        // Reads the private compassController field so that the fix reaches the tracker directly,
        // with no location provider involved.
        QiblaDirectionTracker tracker = ReflectionHelpers.getField(qibla, "compassController");
        tracker.onLocationReceived(fix);
        feedReadings();

        // true heading = magnetic 90° + the declination here; the card turns the other way, and
        // the Kaaba dial sits at the bearing to the Kaaba on it (about 290° from Merauke)
        double declination = new GeomagneticField((float) LAT, (float) LNG, 0f, System.currentTimeMillis()).getDeclination();
        // The declination has to be well above zero, or the check could not tell a true heading
        // from a magnetic one.
        assertTrue(declination > 3);
        double kaaba = bearingToKaaba(LAT, LNG);
        assertEquals(-69.8, kaaba, 0.1);
        List<Float> angles = dialAngles(qibla.getQiblaView());
        assertEquals(2, angles.size());
        // The card turns against the true heading. For example, with a declination of 4° it is
        // drawn at −94°.
        assertEquals(-(90 + declination), angles.get(0), 0.3);
        // With the same 4°, the Kaaba dial is drawn at −94 + (−69.8) = −163.8°, because its
        // rotation is added on top of the card's.
        assertEquals(-(90 + declination) + kaaba, angles.get(1), 0.3);
        assertEquals(View.GONE, qibla.getQiblaOffLabel().getVisibility());
    }

    @Test
    public void noLocation() throws Exception {
        QiblaFragment qibla = openQibla(true);
        feedReadings();

        // no fix comes: the app says so, and the dial is the compass card alone, top at east
        assertEquals(app.getString(R.string.toast_location_not_found), ShadowToast.getTextOfLatestToast());
        // With no fix there is a single bitmap draw, the card alone at −90°, which is magnetic
        // east with no declination.
        assertEquals(List.of(-90f), dialAngles(qibla.getQiblaView()));
        assertEquals(View.VISIBLE, qibla.getQiblaOffLabel().getVisibility());
        assertEquals(app.getString(R.string.toast_location_not_found), qibla.getQiblaOffLabel().getText().toString());
        // ten seconds on, it says so again
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** With the location off the app asks for it; Cancel closes the Qibla screen. */
    @Test
    public void locationOffCancelCloses() {
        QiblaFragment qibla = openQibla(false);
        assertNotNull(qibla);
        // The dialog is already showing right after openQibla(false), with no further looper work.
        assertEquals(app.getString(R.string.dialog_message_gps_disable), qibla.getGpsDialog().getMessageView().getText().toString());
        assertTrue(qibla.getGpsDialog().isShowing());

        qibla.getGpsDialog().getCancelButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(qibla.getGpsDialog().isShowing());
        // Cancel must remove the fragment itself, not only dismiss the dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("QiblaFragment"));
    }
}
