package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The murottal CDN: GET /3.0/quran/RECITER/SURAH/mp3/SURAH.zip answers a zip with one audio file
 * per verse, "N.mp3" (0.mp3 is the Bismillah, which surahs 1 and 9 do not have), for the reciters
 * and surahs listed in recitations.txt. Each file is a short tone made here (a PCM WAV; its pitch
 * tells the reciter and the verse apart).
 */
final class AudioRoutes implements StubServer.Route {

    private static final String HOST = "cdn.quran-assets.example";
    private static final Pattern PATH = Pattern.compile("/3\\.0/quran/([^/]+)/(\\d+)/mp3/(\\d+)\\.zip");

    private final File listFile;

    AudioRoutes(StubServer server) {
        listFile = new File(server.dataDir(), HOST + "/3.0/quran/recitations.txt");
    }

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        Matcher m = PATH.matcher(request.path);
        if (!request.method.equals("GET") || !request.host.equals(HOST) || !m.matches()
                || !m.group(2).equals(m.group(3))) {
            return false;
        }
        List<String> reciters = null;
        Map<Integer, Integer> verseCounts = new HashMap<>();
        for (String line : Files.readAllLines(listFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("reciters:")) {
                reciters = Arrays.asList(line.substring("reciters:".length()).trim().split("\\s+"));
            } else if (!line.startsWith("#") && line.contains(";")) {
                String[] f = line.split(";");
                verseCounts.put(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()));
            }
        }
        int reciter = reciters == null ? -1 : reciters.indexOf(m.group(1));
        int surah = Integer.parseInt(m.group(2));
        Integer verses = verseCounts.get(surah);
        if (reciter < 0 || verses == null) {
            request.send(404, "text/plain", "no recitation".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        request.sendRanged("application/zip", zip(reciter, surah, verses));
        return true;
    }

    private static byte[] zip(int reciter, int surah, int verses) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int n = (surah == 1 || surah == 9) ? 1 : 0; n <= verses; n++) {
                out.putNextEntry(new ZipEntry(n + ".mp3"));
                out.write(tone(300 + 40 * n + 200 * reciter));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A quarter second of a sine tone: 8 kHz, 8-bit mono PCM in a WAV container. */
    static byte[] tone(int hz) {
        int rate = 8000;
        int samples = rate / 4;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(wav, 36 + samples, 4);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(wav, 16, 4);
        le(wav, 1, 2);          // PCM
        le(wav, 1, 2);          // mono
        le(wav, rate, 4);
        le(wav, rate, 4);       // bytes per second
        le(wav, 1, 2);          // block align
        le(wav, 8, 2);          // bits per sample
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(wav, samples, 4);
        for (int i = 0; i < samples; i++) {
            wav.write(128 + (int) Math.round(100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return wav.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}
