/*
 * Stand-in for the pastebin host and the login API (a sign-in service), on 127.0.0.1:8089.
 * GET /raw/<id> serves stubs/pastebin.json; POST /api/login with the form field "password"
 * answers {"expiry_date": "..."} from stubs/accounts.txt, or 401 for an unknown password.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PastebinServer {

    public static final String PASTEBIN_URL = "http://127.0.0.1:8089/raw/7XE9pLBk";

    public static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/raw/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every id under /raw/ gets this same file, whereas Pastebin serves the paste
                // stored under that id.
                send(exchange, 200, Files.readAllBytes(Paths.get("stubs/pastebin.json")));
            }
        });
        server.createContext("/api/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String password = null;
                for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    if (field.startsWith("password=")) {
                        password = URLDecoder.decode(field.substring(9), StandardCharsets.UTF_8);
                    }
                }
                String[] account = account(password);
                if (account == null) {
                    send(exchange, 401, "{\"error\": \"unknown password\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, ("{\"expiry_date\": \"" + account[2] + "\"}").getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    /** The line of stubs/accounts.txt (user, password, expiry) with this password, or null. */
    static String[] account(String password) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt"))) {
            String[] fields = line.trim().split("\\s+");
            if (!line.startsWith("#") && fields.length == 3 && fields[1].equals(password)) {
                return fields;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
