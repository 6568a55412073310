package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Quran database. getQuranCurrentUrl answers the current version (the "-- versionDate: N"
 * line of quran.sql) with the zip's URL, or with an empty URL when the app already has that
 * version. The zip holds quran.db, a SQLite database the server makes by running quran.sql.
 */
final class QuranRoutes implements StubServer.Route {

    private static final String API_HOST = "api.service.example";
    private static final String CDN_HOST = "cdn.service.example";
    private static final String ZIP_PATH = "/1.0/quran/quranv3.zip";

    private final File sqlFile;
    private byte[] zip;

    QuranRoutes(StubServer server) {
        sqlFile = new File(server.dataDir(), CDN_HOST + "/1.0/quran/quran.sql");
    }

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        if (request.is("GET", API_HOST, "/1.4/getQuranCurrentUrl")) {
            String version = versionDate();
            String url = version.equals(request.param("versionDate")) ? "" : "https://" + CDN_HOST + ZIP_PATH;
            request.sendJson("{\"url\":\"" + url + "\",\"versionDate\":" + version + "}");
            return true;
        }
        if (request.is("GET", CDN_HOST, ZIP_PATH)) {
            request.sendRanged("application/zip", zip());
            return true;
        }
        return false;
    }

    private String versionDate() throws IOException {
        for (String line : Files.readAllLines(sqlFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("-- versionDate:")) {
                return line.substring("-- versionDate:".length()).trim();
            }
        }
        throw new IOException("no versionDate in " + sqlFile);
    }

    /** Built once per server, so a download resumed with a Range gets the same bytes. */
    private synchronized byte[] zip() throws IOException {
        if (zip == null) {
            File db = File.createTempFile("quran", ".db");
            try {
                db.delete();
                try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
                     Statement statement = connection.createStatement()) {
                    for (String line : Files.readAllLines(sqlFile.toPath(), StandardCharsets.UTF_8)) {
                        if (!line.isBlank() && !line.startsWith("--")) {
                            statement.executeUpdate(line);
                        }
                    }
                } catch (SQLException e) {
                    throw new IOException(e);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                    ZipEntry entry = new ZipEntry("quran.db");
                    entry.setTime(sqlFile.lastModified());
                    out.putNextEntry(entry);
                    out.write(Files.readAllBytes(db.toPath()));
                    out.closeEntry();
                }
                zip = bytes.toByteArray();
            } finally {
                db.delete();
            }
        }
        return zip;
    }
}
