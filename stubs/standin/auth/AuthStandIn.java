/*
 * Stand-in for the reader's authentication service (AuthenticateApi), which can't be had here: a small HTTP server
 * on 127.0.0.1 that knows accounts (e-mail and password, subscription number or voucher) and the issues each may
 * open, from `accounts.json` in a content folder or added by a test, and refuses everything else:
 *   [{"email": …, "password": …, "subscription_number": …, "voucher": …, "issues": ["customer/catalog", "customer/*"]}]
 * Start it with `AuthStandIn PORT FOLDER` (see the README); the app's resources point at port 8091.
 */
package standin.auth;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.content.ContentStandIn;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AuthStandIn {

    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    private final HttpServer server;
    private final List<Map<String, Object>> accounts = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        AuthStandIn standIn = new AuthStandIn(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("authentication stand-in on port " + standIn.server.getAddress().getPort());
    }

    @SuppressWarnings("unchecked")
    public AuthStandIn(int port, File folder) throws IOException {
        File file = new File(folder, "accounts.json");
        if (file.isFile()) {
            for (Object account : (List<Object>) JSON.fromJson(Files.readString(file.toPath()))) {
                accounts.add((Map<String, Object>) account);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/auth/", this::serve);
        server.start();
    }

    /** An account with e-mail and password that may open the issues ("customer/catalog" or "customer/*"). */
    public synchronized void addAccount(String email, String password, String... issues) {
        Map<String, Object> account = new HashMap<>();
        account.put("email", email);
        account.put("password", password);
        account.put("issues", List.of(issues));
        accounts.add(account);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = ContentStandIn.query(exchange);
        Map<String, Object> answer = new LinkedHashMap<>();
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> account = account(query);
        if (path.equals("/auth/authenticate")) {
            String issue = query.get("customer") + "/" + query.get("catalog");
            boolean access = account != null && mayOpen(account, issue);
            answer.put("access", access);
            if (!access) answer.put("message", account == null ? "Wrong e-mail or password" : "Your subscription does not include this issue");
        } else if (path.equals("/auth/validate")) {
            answer.put("valid", account != null);
            if (account == null) answer.put("message", "Wrong e-mail or password");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = JSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The account the credentials name: e-mail with its password, or a subscription number, or a voucher. */
    private Map<String, Object> account(Map<String, String> query) {
        for (Map<String, Object> account : accounts) {
            if (matches(account, "email", query) && String.valueOf(account.get("password")).equals(query.get("password"))
                    || matches(account, "subscription_number", query.get("subscription"))
                    || matches(account, "voucher", query.get("voucher"))) {
                return account;
            }
        }
        return null;
    }

    private static boolean matches(Map<String, Object> account, String key, Map<String, String> query) {
        return matches(account, key, query.get(key));
    }

    private static boolean matches(Map<String, Object> account, String key, String value) {
        return value != null && !value.isEmpty() && value.equals(account.get(key));
    }

    private static boolean mayOpen(Map<String, Object> account, String issue) {
        for (Object allowed : (List<?>) account.getOrDefault("issues", List.of())) {
            String pattern = String.valueOf(allowed);
            if (pattern.equals(issue) || pattern.endsWith("/*") && issue.startsWith(pattern.substring(0, pattern.length() - 1))) {
                return true;
            }
        }
        return false;
    }
}
