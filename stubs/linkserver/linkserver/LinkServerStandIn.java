// Stand-in for the link account server (the game's server, which can't be had here): plain, in
// memory, on 127.0.0.1, answering the calls that the link library makes. Tests and the example
// start it; it is not part of the plug-in.
package linkserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LinkServerStandIn implements HttpHandler {

    private static class Account {
        String email;
        String password;
    }

    /** Accounts by their linkAuthToken. */
    private final Map<String, Account> accounts = new HashMap<>();
    private final HttpServer server;

    private LinkServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static LinkServerStandIn start(int port) throws IOException {
        return new LinkServerStandIn(port);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("X-Link-Auth-Token");
        Map<String, String> form = readForm(exchange.getRequestBody());
        String email = form.get("email");
        String password = form.get("password");
        JsonObject answer = new JsonObject();
        int status = 200;
        synchronized (accounts) {
            Account account = token == null ? null : accounts.get(token);
            String owner = isBlank(email) ? null : tokenOf(email);
            switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
                case "POST /link_auth_tokens":
                    String newToken = UUID.randomUUID().toString();
                    accounts.put(newToken, new Account());
                    answer.addProperty("token", newToken);
                    break;
                case "DELETE /accounts":
                    status = accounts.remove(token) != null ? 200 : 404;
                    break;
                case "POST /accounts/registration":
                    if (account == null) {
                        status = 404;
                    } else if (isBlank(email) || isBlank(password)) {
                        status = 400;
                    } else if (owner != null && !owner.equals(token)) {
                        status = 409;
                    } else {
                        account.email = email;
                        account.password = password;
                        answer.addProperty("email", email);
                    }
                    break;
                case "POST /accounts/restore":
                    if (isBlank(email) || isBlank(password)) {
                        status = 400;
                    } else if (owner == null || !password.equals(accounts.get(owner).password)) {
                        status = 401;
                    } else {
                        answer.addProperty("token", owner);
                    }
                    break;
                case "GET /accounts/email":
                    if (account == null) {
                        status = 404;
                    } else {
                        answer.addProperty("email", account.email);
                    }
                    break;
                default:
                    status = 404;
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The token of the account that the email is registered to, or null. */
    private String tokenOf(String email) {
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (email.equals(entry.getValue().email)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
