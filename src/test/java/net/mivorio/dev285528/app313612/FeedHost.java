/*
 * Serves files under stubs/feeds over HTTP on fixed port 8089, through one static server shared by
 * every test in the JVM. start() is synchronized and returns at once when a server is already
 * running; stop() shuts it down and clears the field so that a later start() builds a new one.
 * Each request path resolves below ROOT, and anything outside ROOT or not a regular file gets a
 * 404 with no body.
 */
package net.mivorio.dev285528.app313612;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the podcasts' web host: serves the files of stubs/feeds on http://localhost:8089/, the address
 * that the track arrays name. start() may be called again while it runs.
 */
public final class FeedHost {

    static final int PORT = 8089;
    static final Path ROOT = Paths.get("stubs", "feeds").toAbsolutePath().normalize();

    private static HttpServer server;

    private FeedHost() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", exchange -> {
            Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            // Normalizing before the startsWith check makes a path with ".." that leaves ROOT fail
            // it instead of reading outside.
            if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String name = file.getFileName().toString();
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "application/rss+xml"
                        : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream");
                // The length comes from the file size, so Files.copy must send exactly that many
                // bytes.
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
