package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Endpoints of the older Hajj module (module/hajjumrah), under the CDN base the app reads from its
 * settings (cdn.service.example/1.0):
 * <ul>
 * <li>GET .../WIDTH (a screen width the app knows: 240, 320, 480, 720, 1080): the whole Hajj
 * content as one zip, built from the text files under hajj/content (the card, trip and guidance
 * JSON and the card pages). The app unzips it beside its asset folder ".hajjomra", so every entry
 * sits under that folder;</li>
 * <li>GET .../PATH for an audio path listed in hajj/audio.txt ("PATH|HERTZ|SECONDS"): a zip holding
 * that file, a tone of that pitch and length (16-bit mono WAV data), under the path's file name.</li>
 * </ul>
 * The app asks for these URLs as the CDN base joined with the resolution or the audio path (see
 * DownloadUtility in the README).
 */
final class OldHajjRoutes implements StubServer.Route {

    private static final String CDN = "cdn.service.example";
    private static final Pattern CONTENT_ZIP = Pattern.compile("/1\\.0/(\\d+)");
    private static final List<Integer> WIDTHS = Arrays.asList(240, 320, 480, 720, 1080);
    private static final String ASSET_FOLDER = ".hajjomra/";

    private final File hajjDir;

    OldHajjRoutes(File dataDir) {
        this.hajjDir = new File(dataDir, CDN + "/1.0/hajj");
    }

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        if (!request.method.equals("GET") || !request.host.equals(CDN) || !request.path.startsWith("/1.0/")) {
            return false;
        }
        Matcher m = CONTENT_ZIP.matcher(request.path);
        if (m.matches()) {
            if (!WIDTHS.contains(Integer.parseInt(m.group(1)))) {
                return false;
            }
            request.sendRanged("application/zip", contentZip());
            return true;
        }
        String path = request.path.substring("/1.0/".length());
        for (String line : Files.readAllLines(new File(hajjDir, "audio.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] field = line.split("\\|");
            if (field.length == 3 && field[0].equals(path)) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry(name));
                    out.write(tone(Integer.parseInt(field[1].trim()), Double.parseDouble(field[2].trim())));
                }
                request.sendRanged("application/zip", zip.toByteArray());
                return true;
            }
        }
        return false;
    }

    private byte[] contentZip() throws IOException {
        File root = new File(hajjDir, "content");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(ASSET_FOLDER));
            add(out, root, root);
        }
        return zip.toByteArray();
    }

    private static void add(ZipOutputStream out, File root, File dir) throws IOException {
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                add(out, root, child);
            } else {
                String name = root.toPath().relativize(child.toPath()).toString().replace(File.separatorChar, '/');
                out.putNextEntry(new ZipEntry(ASSET_FOLDER + name));
                out.write(Files.readAllBytes(child.toPath()));
            }
        }
    }

    /** A sine tone, 8000 samples a second, as a WAV file. */
    private static byte[] tone(int hertz, double seconds) {
        int rate = 8000;
        int samples = (int) (rate * seconds);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * hertz * i / rate) * 8000));
        }
        return wav.array();
    }
}
