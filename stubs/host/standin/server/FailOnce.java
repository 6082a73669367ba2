/*
 * Stand-in for a flaky network in front of the files of stubs/data: /fail-once/<path> answers the
 * first request of each path and query with 503, and later ones with the file <path> (whole, any
 * method), as a fetch that fails once and then succeeds when retried.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

final class FailOnce implements HttpHandler {
    private final Set<String> seen = new HashSet<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String rel = exchange.getRequestURI().getPath().substring("/fail-once/".length());
        File file = new File(StandInServer.DATA, rel);
        boolean first;
        synchronized (seen) {
            first = seen.add(exchange.getRequestURI().toString());
        }
        if (first) {
            StandInServer.send(exchange, 503, "text/plain", new byte[0]);
        } else if (rel.contains("..") || !file.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }
}
