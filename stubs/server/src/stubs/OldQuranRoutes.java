package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of the older Quran module (module/quran):
 * <ul>
 * <li>GET cdn.service.example/1.0/quran/ID/ar/WIDTH.zip: one PNG per verse, drawn WIDTH pixels
 * wide from the surah's Arabic text (quran/ID/ar.txt);</li>
 * <li>GET .../quran/ID/translation/LANG.zip and .../quran/ID/transliteration/LANG.zip: one text
 * file per verse from quran/ID/translation/LANG.txt (or transliteration);</li>
 * <li>GET .../quran-info/TYPE/WIDTH/COUNTRY/LANG.zip: the guide page quran-info/TYPE/LANG.html
 * (tajwid, transliteration, lajnah) for the widths the app asks for, country ID only;</li>
 * <li>POST .../quran/feedback.html: JSON {from, to, subject, content}, 200 when the sender is an
 * address and there is content, else 400;</li>
 * <li>POST api.service.example/1.4/saveBookmarkList and deleteBookmarkList: AES-encrypted JSON
 * {profile_id, religion_code, token, socmed, bookmarks:[{bookmark_value, created_on}]}, kept per
 * profile; 401 without a profile or token, 400 when the body does not decrypt.</li>
 * </ul>
 * Text data files hold one verse per line as "VERSE|TEXT".
 */
public class OldQuranRoutes implements StubServer.Route {

    private static final String CDN = "cdn.service.example";
    private static final String API = "api.service.example";
    private static final Pattern TEXT_ZIP = Pattern.compile("/1\\.0/quran/(\\d+)/(translation|transliteration)/(\\w+)\\.zip");
    private static final Pattern ARABIC_ZIP = Pattern.compile("/1\\.0/quran/(\\d+)/ar/(\\d+)\\.zip");
    private static final Pattern INFO_ZIP = Pattern.compile("/1\\.0/quran-info/(tajwid|transliteration|lajnah)/(\\d+)/(\\w+)/(\\w+)\\.zip");
    private static final List<Integer> WIDTHS = Arrays.asList(240, 320, 480, 720, 1080);
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Bookmarks saved per profile id, as "qur:SURAH:VERSE". */
    public static final Map<String, Set<String>> BOOKMARKS = new LinkedHashMap<>();
    /** Feedback messages accepted. */
    public static final List<JSONObject> FEEDBACK = new ArrayList<>();
    /** Number of guide zips served (the app asks twice per download: size, then content). */
    public static int guideDownloads;

    private final File dataDir;

    public OldQuranRoutes(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        if (request.host.equals(CDN) && request.method.equals("GET")) {
            Matcher m = TEXT_ZIP.matcher(request.path);
            if (m.matches()) {
                return sendTextZip(request, new File(cdnDir(), "quran/" + m.group(1) + "/" + m.group(2) + "/" + m.group(3) + ".txt"));
            }
            m = ARABIC_ZIP.matcher(request.path);
            if (m.matches()) {
                return sendArabicZip(request, new File(cdnDir(), "quran/" + m.group(1) + "/ar.txt"), Integer.parseInt(m.group(2)));
            }
            m = INFO_ZIP.matcher(request.path);
            if (m.matches()) {
                return sendGuideZip(request, m.group(1), Integer.parseInt(m.group(2)), m.group(3), m.group(4));
            }
        }
        if (request.is("POST", CDN, "/1.0/quran/feedback.html")) {
            feedback(request);
            return true;
        }
        if (request.is("POST", API, "/1.4/saveBookmarkList") || request.is("POST", API, "/1.4/deleteBookmarkList")) {
            bookmarks(request, request.path.endsWith("saveBookmarkList"));
            return true;
        }
        return false;
    }

    private File cdnDir() {
        return new File(dataDir, CDN + "/1.0");
    }

    private static Map<Integer, String> readVerses(File file) throws IOException {
        Map<Integer, String> verses = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            int bar = line.indexOf('|');
            if (bar > 0) {
                verses.put(Integer.parseInt(line.substring(0, bar).trim()), line.substring(bar + 1));
            }
        }
        return verses;
    }

    private boolean sendTextZip(StubServer.Request request, File data) throws IOException {
        if (!data.isFile()) {
            return false;
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> verse : readVerses(data).entrySet()) {
            entries.put(verse.getKey() + ".txt", verse.getValue().getBytes(StandardCharsets.UTF_8));
        }
        request.sendRanged("application/zip", zip(entries));
        return true;
    }

    private boolean sendArabicZip(StubServer.Request request, File data, int width) throws IOException {
        if (!data.isFile() || !WIDTHS.contains(width)) {
            return false;
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Map.Entry<Integer, String> verse : readVerses(data).entrySet()) {
            entries.put(verse.getKey() + ".png", render(verse.getValue(), width));
        }
        request.sendRanged("application/zip", zip(entries));
        return true;
    }

    private boolean sendGuideZip(StubServer.Request request, String type, int width, String country, String lang) throws IOException {
        File page = new File(cdnDir(), "quran-info/" + type + "/" + lang + ".html");
        if (!page.isFile() || !WIDTHS.contains(width) || !country.equals("ID")) {
            return false;
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put(lang + ".html", Files.readAllBytes(page.toPath()));
        guideDownloads++;
        request.sendRanged("application/zip", zip(entries));
        return true;
    }

    /** The verse text drawn right to left on a white strip, width pixels wide. */
    private static byte[] render(String text, int width) throws IOException {
        int height = Math.max(24, width / 8);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, height / 2));
        int textWidth = g.getFontMetrics().stringWidth(text);
        g.drawString(text, Math.max(0, width - textWidth - 4), height * 2 / 3);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A zip with fixed entry times, so that two requests get the same bytes. */
    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTime(0L);
                out.putNextEntry(zipEntry);
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void feedback(StubServer.Request request) throws IOException {
        JSONObject message;
        try {
            message = new JSONObject(request.bodyText());
        } catch (Exception e) {
            request.send(400, "text/plain", new byte[0]);
            return;
        }
        boolean valid = EMAIL.matcher(message.optString("from")).matches()
                && EMAIL.matcher(message.optString("to")).matches()
                && message.optString("content").length() > 0;
        if (valid) {
            synchronized (FEEDBACK) {
                FEEDBACK.add(message);
            }
        }
        request.send(valid ? 200 : 400, "text/plain", new byte[0]);
    }

    private static void bookmarks(StubServer.Request request, boolean save) throws IOException {
        JSONObject body;
        try {
            body = new JSONObject(decrypt(request.bodyText()));
        } catch (Exception e) {
            request.send(400, "text/plain", new byte[0]);
            return;
        }
        String profile = body.optString("profile_id");
        if (profile.isEmpty() || body.optString("token").isEmpty()) {
            request.send(401, "text/plain", new byte[0]);
            return;
        }
        JSONArray list = body.optJSONArray("bookmarks");
        synchronized (BOOKMARKS) {
            Set<String> saved = BOOKMARKS.computeIfAbsent(profile, k -> new LinkedHashSet<>());
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject bookmark = list.optJSONObject(i);
                String value = bookmark == null ? "" : bookmark.optString("bookmark_value");
                if (save) {
                    saved.add(value);
                } else {
                    saved.remove(value);
                }
            }
        }
        request.send(200, "text/plain", new byte[0]);
    }

    /** The app's request encryption: AES with the first 16 bytes of SHA-1 of the shared key. */
    private static String decrypt(String base64) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest("salaam".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }
}
