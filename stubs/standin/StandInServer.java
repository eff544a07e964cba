/*
 * Stand-in for the servers that the code names (the bar store, the lottery, the update server,
 * the app search and the weather host). It is one small HTTP server on 127.0.0.1, ports 80 and
 * 9978, that answers from the data files under stubs/data; stubs/hosts points the hosts at it.
 * Each server's part is a Route.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {
    /** One server's part: answers the requests that are its own, and says so. */
    public interface Route {
        boolean handle(HttpExchange exchange, String host, String path, Map<String, String> query)
                throws IOException;
    }

    /** The data files, relative to the project's folder (where the tests and the start run). */
    public static final File DATA_DIR = new File("stubs/data");

    private static final int[] PORTS = {80, 9978};
    private static final String STARTED = "standin.server.started";

    private static final Route[] ROUTES = {
        new UpdateRoute(),
        new AppSearchRoute(),
        new LotteryRoute(),
        new WeatherRoute(),
        new StoreRoute(),
    };

    private StandInServer() {
    }

    /**
     * Starts the server once per process. A lock file keeps a second process on this machine
     * waiting until the first is done with the ports.
     */
    public static void start() throws IOException {
        synchronized (System.class) {
            if (System.getProperties().containsKey(STARTED)) {
                return;
            }
            File lockFile = new File(System.getProperty("java.io.tmpdir"), "uhome-standin.lock");
            System.getProperties().put(STARTED,
                    new RandomAccessFile(lockFile, "rw").getChannel().lock());
            for (int port : PORTS) {
                HttpServer server = bind(port);
                server.createContext("/", StandInServer::dispatch);
                server.start();
            }
        }
    }

    /**
     * Binds the port. A process that has just let go of the lock may hold it a moment longer
     * (its sockets close after the lock file), so a busy port is tried again for ten seconds.
     */
    private static HttpServer bind(int port) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
            } catch (BindException e) {
                if (attempt == 100) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            for (Route route : ROUTES) {
                if (route.handle(exchange, host, path, query)) {
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends a data file, or 404 when there is none. */
    public static void sendFile(HttpExchange exchange, File file, String contentType)
            throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
    }

    /** s as a JSON string. */
    public static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
