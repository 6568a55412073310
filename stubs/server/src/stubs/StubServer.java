package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's web API and CDN, on 127.0.0.1.
 *
 * The app reaches it through the setting SP_KEY_SERVER_ORIGIN (see CommonUtility.serverUrl):
 * "https://api.service.example/1.4/x" becomes "http://127.0.0.1:PORT/api.service.example/1.4/x",
 * so the first path segment names the host the code wrote. A request is answered by the first
 * route that takes it, else by the file stubs/server/data/HOST/PATH (with Range support).
 *
 * Run alone: java stubs.StubServer [port]
 */
public class StubServer {

    /** One endpoint: answers and returns true, or returns false to let others try. */
    public interface Route {
        boolean handle(Request request) throws IOException;
    }

    /** A request split into the host the app named and the path on that host. */
    public static class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        private byte[] body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String raw = uri.getPath();
            int slash = raw.indexOf('/', 1);
            this.host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
            this.path = slash < 0 ? "/" : raw.substring(slash);
            this.query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        }

        public boolean is(String method, String host, String path) {
            return this.method.equalsIgnoreCase(method) && this.host.equals(host) && this.path.equals(path);
        }

        public String param(String name) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        public byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
            }
            return body;
        }

        public String bodyText() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void sendJson(String json) throws IOException {
            send(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        /** Sends bytes, honouring a "Range: bytes=N-" request with 206 and Content-Range. */
        public void sendRanged(String contentType, byte[] data) throws IOException {
            String range = exchange.getRequestHeaders().getFirst("Range");
            long start = 0;
            if (range != null && range.startsWith("bytes=")) {
                // Only the start of the range is used: "bytes=100-199" still gets everything from
                // byte 100 to the end. A server that honours HTTP ranges would send just bytes 100
                // to 199.
                String from = range.substring(6, range.indexOf('-'));
                start = Math.min(Long.parseLong(from), data.length);
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.getResponseHeaders().set("Content-Type", contentType);
            int length = (int) (data.length - start);
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
                exchange.sendResponseHeaders(206, length == 0 ? -1 : length);
            } else {
                exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data, (int) start, length);
            }
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final List<Route> routes = new ArrayList<>();

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        // each area's endpoints
        Routes.addAll(this);
    }

    public StubServer add(Route route) {
        routes.add(route);
        return this;
    }

    public File dataDir() {
        return dataDir;
    }

    /** Starts on a free port, data from stubs/server/data under the working directory. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port, new File("stubs/server/data"));
        s.server.start();
        return s;
    }

    /** "http://127.0.0.1:PORT": the value of the app's SP_KEY_SERVER_ORIGIN setting. */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        try {
            for (Route route : routes) {
                if (route.handle(request)) {
                    return;
                }
            }
            File file = new File(new File(dataDir, request.host), request.path);
            if (request.method.equals("GET") && file.isFile()
                    && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                byte[] data;
                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    data = new byte[(int) raf.length()];
                    raf.readFully(data);
                }
                request.sendRanged(contentType(file.getName()), data);
                return;
            }
            request.send(404, "text/plain", ("no stub for " + request.method + " " + request.host
                    + request.path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            request.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on " + s.origin());
    }
}
