/*
 * Stand-in for the event's server (the RCA site's /api/): an HTTP server on loopback that
 * answers do=logIn and do=checkHash from the accounts in accounts.csv beside it.
 * Start it from the project's root: java stubs/server/rca/EventServer.java PORT SECURITY_KEY
 */
package rca;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventServer {

    static final Path ACCOUNTS = Path.of("stubs/server/rca/accounts.csv");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Event server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the loopback port (0: a free one) accepting securityKey. */
    public static HttpServer start(int port, String securityKey) throws IOException {
        List<String[]> accounts = Files.readAllLines(ACCOUNTS).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split(",")).toList();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", exchange -> reply(exchange, answer(form(exchange), securityKey, accounts)));
        server.start();
        return server;
    }

    /** An account is id, email, password, hash. */
    static String answer(Map<String, String> form, String securityKey, List<String[]> accounts) {
        if (securityKey.equals(form.get("securitykey"))) {
            for (String[] account : accounts) {
                if ("logIn".equals(form.get("do")) && account[1].equals(form.get("user")) && account[2].equals(form.get("pwd"))) {
                    return "{\"userid\": \"" + account[0] + "\", \"hash\": \"" + account[3] + "\"}";
                }
                if ("checkHash".equals(form.get("do")) && account[3].equals(form.get("hash"))) {
                    return "{\"user_id\": \"" + account[0] + "\"}";
                }
            }
        }
        return "{\"error\": true}";
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
