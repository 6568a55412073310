package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calc.PrayerTimeEngine;

/**
 * Prayer times: the month of times for a place (Kemenag method, in the place's Indonesian time
 * zone), the nearest listed city to a place, and the version check.
 */
final class PrayerRoutes {
    private PrayerRoutes() {
    }

    static void addAll(StubServer server) {
        server.add(r -> {
            try {
                return prayerTimes(r) || nearestCity(server, r) || versionCheck(server, r);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** WIB, WITA or WIT by longitude. */
    static double indonesianTimeZone(double longitude) {
        return longitude < 112.5 ? 7.0 : longitude < 127.5 ? 8.0 : 9.0;
    }

    /**
     * GET api.prayer-times.example/1.4/search/prayer?latitude=&longitude=&code=: from yesterday on,
     * 31 days of "HH:mm" times (Kemenag: Fajr 20°, Isha 18°, two minutes of ihtiyat each).
     */
    private static boolean prayerTimes(StubServer.Request r) throws IOException, JSONException {
        if (!r.is("GET", "api.prayer-times.example", "/1.4/search/prayer")) {
            return false;
        }
        double lat = Double.parseDouble(r.param("latitude"));
        double lng = Double.parseDouble(r.param("longitude"));
        double tz = indonesianTimeZone(lng);
        TimeZone zone = TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT+%02d:00", (int) tz));
        Calendar day = Calendar.getInstance(zone);
        day.add(Calendar.DATE, -1);
        PrayerTimeEngine engine = new PrayerTimeEngine();
        engine.setCalcMethod(7);
        engine.setAdjustments(new int[]{2, -2, 2, 2, 0, 2, 2});
        String[] keys = {"subuh", "terbit", "dzuhur", "ashar", null, "maghrib", "isya", "imsak"};
        JSONArray data = new JSONArray();
        for (int i = 0; i < 31; i++) {
            List<Double> times = engine.computeTimes(day, lat, lng, tz);
            JSONObject row = new JSONObject();
            row.put("tanggal", String.format(Locale.ROOT, "%1$tY-%1$tm-%1$td", day));
            for (int k = 0; k < keys.length; k++) {
                if (keys[k] != null) {
                    Calendar at = Calendar.getInstance(zone);
                    // whole minutes, rounded up as the ministry's tables are
                    at.setTimeInMillis((long) Math.ceil(times.get(k) / 60000.0) * 60000L);
                    row.put(keys[k], String.format(Locale.ROOT, "%1$tH:%1$tM", at));
                }
            }
            data.put(row);
            day.add(Calendar.DATE, 1);
        }
        JSONObject answer = new JSONObject();
        answer.put("data", data);
        answer.put("timezone", tz);
        String code = r.param("code");
        answer.put("code", code == null || code.isEmpty()
                ? String.format(Locale.ROOT, "ID/%.2f,%.2f", lat, lng) : code);
        r.sendJson(answer.toString());
        return true;
    }

    /** GET api.service.example/1.4/search/city?latitude=&longitude=: the nearest listed city. */
    private static boolean nearestCity(StubServer server, StubServer.Request r) throws IOException, JSONException {
        if (!r.is("GET", "api.service.example", "/1.4/search/city")) {
            return false;
        }
        double lat = Double.parseDouble(r.param("latitude"));
        double lng = Double.parseDouble(r.param("longitude"));
        File file = new File(server.dataDir(), "api.service.example/1.4/cities/ID/en.json");
        JSONArray cities = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            double dLat = city.getDouble("latitude") - lat;
            double dLng = city.getDouble("longitude") - lng;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("latitude", best.getDouble("latitude"));
        answer.put("longitude", best.getDouble("longitude"));
        answer.put("name", best.getString("city"));
        answer.put("countryName", "Indonesia");
        answer.put("country", "ID");
        r.sendJson(answer.toString());
        return true;
    }

    /**
     * GET cdn.prayer-app.example/1.0/amiexpired/ANDROID/VERSION.json: the latest version (the data
     * file latest-version.txt) and where to get it; the status is never EXPIRED.
     */
    private static boolean versionCheck(StubServer server, StubServer.Request r) throws IOException, JSONException {
        String prefix = "/1.0/amiexpired/ANDROID/";
        if (!r.method.equals("GET") || !r.host.equals("cdn.prayer-app.example") || !r.path.startsWith(prefix)
                || !r.path.endsWith(".json")) {
            return false;
        }
        File file = new File(server.dataDir(), "cdn.prayer-app.example/1.0/amiexpired/latest-version.txt");
        String latest = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        String version = r.path.substring(prefix.length(), r.path.length() - ".json".length());
        JSONObject answer = new JSONObject();
        answer.put("status", version.equals(latest) ? "LATEST" : "UPDATE_AVAILABLE");
        answer.put("latestVersion", latest);
        answer.put("latestURL", "https://store.example/apps/com.samsung.msci.aceh");
        answer.put("latestURLOther", "https://apps.example/com.samsung.msci.aceh");
        r.sendJson(answer.toString());
        return true;
    }
}
