/*
 * A plain stand-in for Blowfish's global scorecard server (a game's server, not rebuilt here).
 * Run: java stubs/ScoreServer.java [port]   (default 8080, bound to 127.0.0.1)
 * POST /scores with the body "SCORE NAME" keeps that score in memory;
 * GET /scores answers every score kept, best first, one "NAME SCORE" a line.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    private static final List<String[]> SCORES = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/scores", ScoreServer::handle);
        server.start();
        System.out.println("ScoreServer stand-in listening on http://127.0.0.1:" + port + "/scores");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        StringBuilder reply = new StringBuilder();
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            int space = body.indexOf(' ');
            try {
                int score = Integer.parseInt(space < 0 ? body : body.substring(0, space));
                String name = space < 0 ? "" : body.substring(space + 1).trim();
                synchronized (SCORES) {
                    SCORES.add(new String[] {name.isEmpty() ? "?" : name, Integer.toString(score)});
                }
                reply.append("OK\n");
            } catch (NumberFormatException e) {
                status = 400;
                reply.append("expected \"SCORE NAME\"\n");
            }
        } else {
            synchronized (SCORES) {
                SCORES.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                for (String[] entry : SCORES) {
                    reply.append(entry[0]).append(' ').append(entry[1]).append('\n');
                }
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
