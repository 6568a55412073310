package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start, notifications, push: device registration (bodies encrypted the way the app's
 * CryptoHelper does it), and the notification list filtered by the client's last timestamp.
 */
final class ShellRoutes {
    private ShellRoutes() {
    }

    /** Device ids handed out by firstTimeDeviceRegistration, by advertising id. */
    private static final Map<String, String> DEVICES = new ConcurrentHashMap<>();

    static void addAll(StubServer server) {
        server.add(r -> json(() -> firstTimeDeviceRegistration(r)));
        server.add(r -> json(() -> deviceRegistration(r)));
        server.add(r -> json(() -> notificationList(server, r)));
    }

    private interface JsonRoute {
        boolean handle() throws IOException, JSONException;
    }

    /** A malformed data file or answer is the server's fault: 500. */
    private static boolean json(JsonRoute route) throws IOException {
        try {
            return route.handle();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POST api.prayer-service.example/1.4/firstTimeDeviceRegistration → {"deviceId": ...}. */
    private static boolean firstTimeDeviceRegistration(StubServer.Request r) throws IOException, JSONException {
        if (!r.is("POST", "api.prayer-service.example", "/1.4/firstTimeDeviceRegistration")) return false;
        JSONObject device = decrypt(r);
        String adsId = device == null ? "" : device.optString("ads_id", "");
        if (adsId.isEmpty()) {
            r.send(400, "application/json; charset=utf-8",
                    "{\"code\":400,\"message\":\"ads_id missing\"}".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        // a device that already has an id keeps it; a new one gets an id of its advertising id
        String known = device.isNull("device_id") ? "" : device.getString("device_id");
        String deviceId = DEVICES.computeIfAbsent(adsId, k -> known.isEmpty()
                ? UUID.nameUUIDFromBytes(k.getBytes(StandardCharsets.UTF_8)).toString() : known);
        r.sendJson(new JSONObject().put("code", 200).put("deviceId", deviceId).toString());
        return true;
    }

    /** POST {api.service.example, api.prayer-app.example}/1.4/deviceRegistration → {"code": ...}. */
    private static boolean deviceRegistration(StubServer.Request r) throws IOException, JSONException {
        if (!(r.is("POST", "api.service.example", "/1.4/deviceRegistration")
                || r.is("POST", "api.prayer-app.example", "/1.4/deviceRegistration"))) return false;
        JSONObject device = decrypt(r);
        if (device == null || device.isNull("device_id") || device.getString("device_id").isEmpty()) {
            r.sendJson("{\"code\":400,\"message\":\"device_id missing\"}");
        } else {
            r.sendJson(new JSONObject().put("code", 200).put("message", "registered")
                    .put("device_id", device.getString("device_id")).toString());
        }
        return true;
    }

    /**
     * GET {api.service.example, api.prayer-app.example}/1.4/notification?timestamp=T: the entries of
     * data/api.service.example/1.4/notification modified after T.
     */
    private static boolean notificationList(StubServer server, StubServer.Request r)
            throws IOException, JSONException {
        if (!(r.is("GET", "api.service.example", "/1.4/notification")
                || r.is("GET", "api.prayer-app.example", "/1.4/notification"))) return false;
        String since = r.param("timestamp");
        long after = since == null || since.isEmpty() ? 0 : Long.parseLong(since);
        File file = new File(server.dataDir(), "api.service.example/1.4/notification");
        JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray newer = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("modifiedAt") > after) newer.put(all.getJSONObject(i));
        }
        r.sendJson(newer.toString());
        return true;
    }

    /** The body as the app's CryptoHelper wrote it: Base64 of AES/ECB/PKCS5 with SHA-1("salaam")[0..16). */
    static JSONObject decrypt(StubServer.Request r) throws IOException {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1")
                    .digest("salaam".getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(r.bodyText().trim()));
            return new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            return null;
        }
    }
}
