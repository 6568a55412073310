package stubs;

import com.samsung.msci.aceh.utility.CryptoHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The older main shell's card API: the cards current at the time the app asks for, sign-in
 * (profile ids per account), and each profile's favourite cards. Request bodies are encrypted the
 * way the app encrypts them (its CryptoHelper), as the real API expects.
 */
final class OldShellRoutes {
    private OldShellRoutes() {
    }

    /** profile id per "socmed:email", and the favourite card ids per profile id. */
    private static final Map<String, String> profiles = new HashMap<>();
    private static final Map<String, Set<String>> favorites = new HashMap<>();

    static void addAll(StubServer server) {
        server.add(request -> {
            if (!request.method.equals("GET") || !request.host.equals("api.cards.example")) {
                return false;
            }
            if (request.path.equals("/1.4/content/ID")) {
                request.sendJson(page(server, request.param("contexTime"), null).toString());
                return true;
            }
            if (request.path.equals("/1.4/missingcontent")) {
                Set<String> ids = favorites(request.param("profileId"));
                request.sendJson(page(server, request.param("contexTime"), ids).toString());
                return true;
            }
            return false;
        });
        server.add(request -> {
            if (!request.method.equals("POST") || !request.path.equals("/1.4/login")
                    || !(request.host.equals("api.login-service.example") || request.host.equals("api.service.example"))) {
                return false;
            }
            JSONObject user = decrypt(request);
            String email = user == null ? "" : user.optString("email", "");
            String socmed = user == null ? "" : user.optString("socmed", "");
            if (email.isEmpty() || socmed.isEmpty() || user.optString("token", "").isEmpty()) {
                request.send(400, "application/json", "{\"code\":400}".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            String profileId;
            synchronized (profiles) {
                profileId = profiles.computeIfAbsent(socmed + ":" + email, k -> String.valueOf(1000 + profiles.size()));
            }
            request.sendJson(new JSONObject(Map.of("code", 200, "profileId", profileId)).toString());
            return true;
        });
        server.add(request -> {
            boolean save = request.path.equals("/1.4/saveFavoriteList");
            if (!request.method.equals("POST") || !(save || request.path.equals("/1.4/deleteFavoriteList"))) {
                return false;
            }
            JSONObject body = decrypt(request);
            String profileId = body == null ? null : body.optString("profile_id", null);
            if (profileId == null || !isProfile(profileId)) {
                request.send(403, "application/json", "{\"code\":403}".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            JSONArray list = body.optJSONArray("favorites");
            Set<String> ids = favorites(profileId);
            synchronized (ids) {
                for (int i = 0; list != null && i < list.length(); i++) {
                    String cardId = list.optJSONObject(i).optString("card_id");
                    if (save) {
                        ids.add(cardId);
                    } else {
                        ids.remove(cardId);
                    }
                }
            }
            request.sendJson("{\"code\":200}");
            return true;
        });
    }

    private static boolean isProfile(String profileId) {
        synchronized (profiles) {
            return profiles.containsValue(profileId);
        }
    }

    private static Set<String> favorites(String profileId) {
        synchronized (favorites) {
            return favorites.computeIfAbsent(String.valueOf(profileId), k -> new LinkedHashSet<>());
        }
    }

    private static JSONObject decrypt(StubServer.Request request) throws IOException {
        String plain = CryptoHelper.AESDecrypt(request.bodyText(), "");
        try {
            return plain == null ? null : new JSONObject(plain);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The cards of data/api.cards.example/cards.json shown at contextTime (yyyyMMddHHmm): started
     * and not yet ended; with ids given, only those cards.
     */
    private static JSONObject page(StubServer server, String contextTime, Set<String> ids) throws IOException {
        File file = new File(server.dataDir(), "api.cards.example/cards.json");
        try {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray shown = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject card = all.getJSONObject(i);
                boolean current = contextTime == null
                        || (card.getString("startTime").compareTo(contextTime) <= 0
                        && contextTime.compareTo(card.getString("endTime")) < 0);
                if (current && (ids == null || ids.contains(card.getString("id")))) {
                    shown.put(card);
                }
            }
            return new JSONObject().put("cards", shown).put("hasNext", false);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
