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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Hajj and Umrah topics: GET cdn.example/3.0/hajj/N.zip is built from the text file
 * data/cdn.example/3.0/hajj/N.txt, one page a line ("file;#RRGGBB;text"): a directory entry "N/"
 * then one PNG page "N/file" each, the text drawn on the colour. Served with Range support.
 */
final class HajjRoutes implements StubServer.Route {

    private static final Pattern TOPIC_ZIP = Pattern.compile("/3\\.0/hajj/(\\d+)\\.zip");

    private final StubServer server;

    HajjRoutes(StubServer server) {
        this.server = server;
    }

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        Matcher m = TOPIC_ZIP.matcher(request.path);
        if (!request.method.equals("GET") || !request.host.equals("cdn.example") || !m.matches()) {
            return false;
        }
        String topic = m.group(1);
        File pages = new File(server.dataDir(), "cdn.example/3.0/hajj/" + topic + ".txt");
        if (!pages.isFile()) {
            return false;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(topic + "/"));
            out.closeEntry();
            for (String line : Files.readAllLines(pages.toPath(), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] page = line.split(";", 3);
                out.putNextEntry(new ZipEntry(topic + "/" + page[0]));
                out.write(drawPage(Color.decode(page[1]), page[2]));
                out.closeEntry();
            }
        }
        request.sendRanged("application/zip", zip.toByteArray());
        return true;
    }

    /** A 360x480 page of one colour with its text in white, wrapped at word ends. */
    private static byte[] drawPage(Color background, String text) throws IOException {
        BufferedImage image = new BufferedImage(360, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        int y = 80;
        StringBuilder row = new StringBuilder();
        for (String word : text.split(" ")) {
            if (row.length() > 0 && g.getFontMetrics().stringWidth(row + " " + word) > 320) {
                g.drawString(row.toString(), 20, y);
                y += 32;
                row.setLength(0);
            }
            row.append(row.length() > 0 ? " " : "").append(word);
        }
        g.drawString(row.toString(), 20, y);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
