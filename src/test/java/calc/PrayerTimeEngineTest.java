package calc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The engine against times worked out by hand for the equator at the Greenwich meridian on
 * 20 March 2024 (UTC): D = 8845 days after J2000 at noon, mean anomaly 75.16°, mean longitude
 * 358.51°, ecliptic longitude 0.37°, so declination 0.15° and equation of time -7 min 19 s;
 * Dhuhr = 12:07:19. With the sun on the equator every hour angle is acos(-sin(angle)) / 15:
 * sunrise/sunset (0.833°) 6 h 03.3 min either side of noon, Fajr (20°) 7 h 20 min before,
 * Isha (18°) 7 h 12 min after, Asr (shadow = 1 × object) 3 h 00.3 min after.
 */
public class PrayerTimeEngineTest {

    private static final long MINUTE = 60_000L;

    @Test
    public void kemenagTimesAtTheEquatorOnTheEquinox() {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(2024, Calendar.MARCH, 20);
        long midnight = day.getTimeInMillis();

        PrayerTimeEngine engine = new PrayerTimeEngine();
        engine.setCalcMethod(7);
        engine.setJuristicMethod(0);
        engine.setAdjustments(new int[7]);
        List<Double> times = engine.computeTimes(day, 0.0, 0.0, 0.0);

        assertEquals(8, times.size());
        assertAt(midnight, 4, 47, 20, times.get(0));  // Fajr
        assertAt(midnight, 6, 4, 10, times.get(1));   // sunrise
        assertAt(midnight, 12, 7, 20, times.get(2));  // Dhuhr
        assertAt(midnight, 15, 7, 40, times.get(3));  // Asr
        assertAt(midnight, 18, 10, 30, times.get(4)); // sunset
        assertAt(midnight, 18, 10, 30, times.get(5)); // Maghrib = sunset for Kemenag
        assertAt(midnight, 19, 19, 20, times.get(6)); // Isha
        assertAt(midnight, 4, 37, 20, times.get(7));  // Imsak, ten minutes before Fajr

        // Hanafi Asr: shadow twice the object, hour angle acos(sin(26.6°)) = 63.4° = 4 h 13.8 min
        engine.setJuristicMethod(1);
        assertAt(midnight, 16, 21, 10, engine.computeTimes(day, 0.0, 0.0, 0.0).get(3));

        // minute adjustments move each time, and daylight saving puts the clock an hour forward
        engine.setJuristicMethod(0);
        engine.setAdjustments(new int[]{5, 0, -3, 0, 0, 0, 0});
        engine.setDaylightSaving(1);
        List<Double> adjusted = engine.computeTimes(day, 0.0, 0.0, 0.0);
        assertAt(midnight, 5, 52, 20, adjusted.get(0));
        assertAt(midnight, 13, 4, 20, adjusted.get(2));
    }

    private static void assertAt(long midnight, int h, int m, int s, double actual) {
        long expected = midnight + ((h * 60L + m) * 60L + s) * 1000L;
        assertEquals(expected, actual, MINUTE);
    }
}
