/*
 * A plain stand-in for the game's score server (scores.example/backend), not the real one.
 * It keeps what it receives in memory and answers from it. The game reaches it through the
 * JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Run: java stubs/ScoreServer.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    public final List<String[]> entries = new ArrayList<>();   // name, score, email, country
    public final List<String[]> cards = new ArrayList<>();     // name, score, bytes received
    private final HttpServer server;

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            synchronized (entries) {
                entries.add(new String[] { query.get("name"), query.get("score"), query.get("email"), query.get("country") });
            }
            answer(exchange, "");
        });
        server.createContext("/backend/scoreretrieval.asp", exchange -> {
            List<String[]> best;
            synchronized (entries) {
                best = new ArrayList<>(entries);
            }
            best.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < best.size() && i < 10; i++) {
                text.append(best.get(i)[0]).append(' ').append(best.get(i)[1]).append('\n');
            }
            answer(exchange, text.toString());
        });
        server.createContext("/backend/cardsubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            int size = exchange.getRequestBody().readAllBytes().length;
            synchronized (cards) {
                cards.add(new String[] { query.get("name"), query.get("score"), String.valueOf(size) });
            }
            answer(exchange, "");
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("score server stand-in on 127.0.0.1:" + server.port());
    }
}
