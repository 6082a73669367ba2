/*
 * Stand-in for the web services the code calls and for the media and catalogue files: one small HTTP
 * server on 127.0.0.1 (the JDK's com.sun.net.httpserver). It serves the files of stubs/data under
 * /files/ (with Range requests), and each service stand-in adds its own path through handle(...).
 * start() sets the system property SETTING to the server's base URL; the app's HTTP classes and the
 * stand-in SDKs send their requests there (keeping path and query) while it is set.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The setting (a system property, unset on a phone) that holds the stand-in server's base URL. */
    public static final String SETTING = "standin.server.url";
    /** The stand-ins' data. */
    public static final File DATA = new File(System.getProperty("standin.data", "stubs/data")).getAbsoluteFile();

    private static final Map<String, HttpHandler> handlers = new LinkedHashMap<>();
    private static HttpServer server;
    private static String baseUrl;

    private StandInServer() {
    }

    /** Adds a service under a path; takes effect at the next start() (or at once when running). */
    public static synchronized void handle(String path, HttpHandler handler) {
        handlers.put(path, handler);
        if (server != null) {
            try {
                server.removeContext(path);
            } catch (IllegalArgumentException ignored) {
                // not yet there
            }
            server.createContext(path, handler);
        }
    }

    /** Starts the server once and sets the setting; returns the base URL, e.g. http://127.0.0.1:40123 */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/files/", StandInServer::serveFile);
            handlers.putIfAbsent("/", new WeatherService());
            handlers.putIfAbsent("/v1/restserver/ting", new BaiduMusicService());
            handlers.putIfAbsent("/deep-brain-api/ask", new DeepBrainService());
            handlers.putIfAbsent("/fail-once/", new FailOnce());
            for (Map.Entry<String, HttpHandler> e : handlers.entrySet()) {
                server.createContext(e.getKey(), e.getValue());
            }
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty(SETTING, baseUrl);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(SETTING);
    }

    /** The URL under which a file of stubs/data is served, e.g. fileUrl("media/moli.wav"). */
    public static String fileUrl(String relativePath) {
        return start() + "/files/" + relativePath;
    }

    /** Query parameters of a request, decoded as UTF-8. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException ignored) {
                // UTF-8 is always there
            }
        }
        return map;
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        String rel = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()), "UTF-8");
        File file = new File(DATA, rel);
        if (rel.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Long.parseLong(start);
        }
        exchange.getResponseHeaders().set("ETag", "\"" + Long.toHexString(length) + "-" + Long.toHexString(file.lastModified()) + "\"");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", contentType(rel));
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, head ? -1 : length - from);
        if (head) {
            exchange.close();
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }
}
