/*
 * Stand-in for the C1 web service, a sign-in service that can't be had here: a small HTTP server on 127.0.0.1
 * that answers the paths of the SDK's C1Service (under /api/) and C1CipService (under /cip/) from the state it
 * keeps. Start it as `C1StandIn PORT [login:password ...]` (see the README), or from a test with
 * `new C1StandIn(0)`; point C1ConnectorSettings' apiBaseUrl and cipBaseUrl at url("api") and url("cip").
 */
package standin.c1;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds users (registered through it, or added with {@link #addUser}), the tickets and sessions it issues and
 * ends, and what each user stores. It refuses what it can't match with an error status and the C1 error body
 * {"status":"error","errors":[{"description":"sr:text, error-id=id","location":path,"name":id}]}.
 */
public final class C1StandIn {

    /** A refusal: the HTTP status, the error id and its text. */
    static final class Refusal extends Exception {
        final int status;
        final String id;

        Refusal(int status, String id, String text) {
            super(text);
            this.status = status;
            this.id = id;
        }
    }

    /** One request: its path values, query, JSON body and JWT header. */
    static final class Request {
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        Object body;
        String jwt;

        String path(String name) {
            return path.get(name);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> map() {
            return body instanceof Map ? (Map<String, Object>) body : new HashMap<String, Object>();
        }

        String field(String name) {
            Object value = map().get(name);
            return value == null ? null : value instanceof Double && (Double) value % 1 == 0
                    ? String.valueOf(((Double) value).longValue()) : value.toString();
        }
    }

    interface Handler {
        Object handle(Request request) throws Refusal;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{([a-z_]+)\\}").matcher(template);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    static final class User {
        final String id = "u-" + UUID.randomUUID();
        String login;
        String password;
        String alias;
        String state = "active";
        Object migratedData;
        final Map<String, String> masterData = new TreeMap<>();
        final List<Map<String, Object>> optIns = new ArrayList<>();
        final Map<String, Map<String, String>> properties = new HashMap<>();
        final Map<String, Map<String, Set<String>>> bookmarks = new HashMap<>();
        final Set<String> contractors = new LinkedHashSet<>();
        final Map<String, String> serviceStates = new HashMap<>();
        final Set<String> trackingIds = new LinkedHashSet<>();
    }

    /** A session: global (service null) or for a service; SSO sessions know their mode. */
    static final class Session {
        final String id = "s-" + UUID.randomUUID();
        final User user;
        final String service;
        final Session global;
        String ssoMode;

        Session(User user, String service, Session global) {
            this.user = user;
            this.service = service;
            this.global = global;
        }
    }

    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Set<String> loginTickets = new LinkedHashSet<>();
    private final Map<String, Session> serviceTickets = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> trackingProperties = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> events = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> purchases = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> offers = new HashMap<>();
    private final Map<String, List<Object>> inAppOffers = new HashMap<>();
    private final Map<String, Object[]> userGroups = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        C1StandIn standIn = new C1StandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (int i = 1; i < args.length; i++) {
            String[] login = args[i].split(":", 2);
            System.out.println("user " + login[0] + ": " + standIn.addUser(login[0], login[1]));
        }
        System.out.println("C1 stand-in: " + standIn.url("api") + " " + standIn.url("cip"));
    }

    public C1StandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        addRoutes();
        server.start();
    }

    public String url(String base) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + base + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- what a test or a run adds ----

    /** @return the new user's id */
    public synchronized String addUser(String login, String password) {
        User user = new User();
        user.login = login;
        user.password = password;
        users.put(user.id, user);
        return user.id;
    }

    /** @return a JWT or SSO token that names the user, as an outside identity provider issues it */
    public synchronized String issueToken(String userId) {
        String token = "t-" + UUID.randomUUID();
        tokens.put(token, users.get(userId));
        return token;
    }

    public synchronized void addOffer(String type, String offerId, String title) {
        Map<String, Object> offer = new LinkedHashMap<>();
        offer.put("offer_id", offerId);
        offer.put("type", type);
        offer.put("title", title);
        offers.computeIfAbsent(type, t -> new ArrayList<>()).add(offer);
    }

    /** An in-app offer of a store's app, as its JSON (offer_id, product ids …). */
    public synchronized void addInAppOffer(String storeId, String appId, String offerJson) throws IOException {
        inAppOffers.computeIfAbsent(storeId + "/" + appId, k -> new ArrayList<>()).add(JSON.fromJson(offerJson));
    }

    /** A user group for campaigns or real-time actions; members are user or tracking ids. */
    public synchronized void addUserGroup(String name, String actionType, String... members) {
        userGroups.put(name, new Object[]{actionType, new LinkedHashSet<>(List.of(members))});
    }

    public synchronized List<Map<String, Object>> events(String trackingId) {
        return new ArrayList<>(events.getOrDefault(trackingId, Collections.emptyList()));
    }

    public synchronized Map<String, Object> device(String trackingId) {
        return devices.get(trackingId);
    }

    public synchronized List<Map<String, Object>> purchases() {
        return new ArrayList<>(purchases.values());
    }

    public synchronized String userState(String userId) {
        User user = users.get(userId);
        return user == null ? null : user.state;
    }

    public synchronized Object migratedData(String userId) {
        return users.get(userId).migratedData;
    }

    public synchronized boolean isSessionActive(String sessionId) {
        return sessions.containsKey(sessionId);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "");
        try {
            Request request = new Request();
            request.jwt = exchange.getRequestHeaders().getFirst("JWT");
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            request.body = body.isEmpty() ? null : JSON.fromJson(body);
            answer = route(exchange.getRequestMethod(), path, request);
            if (answer == null) status = 204;
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = error(refusal, path);
        } catch (IOException | RuntimeException e) {
            status = 400;
            answer = error(new Refusal(400, "bad_request", String.valueOf(e.getMessage())), path);
        }
        byte[] bytes = answer == null ? new byte[0] : JSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Object route(String method, String path, Request request) throws Refusal {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (route.method.equals(method) && m.matches()) {
                for (int i = 0; i < route.names.size(); i++) {
                    request.path.put(route.names.get(i), decode(m.group(i + 1)));
                }
                return route.handler.handle(request);
            }
        }
        throw new Refusal(404, "not_found", "Unknown path " + method + " " + path);
    }

    private static Map<String, Object> error(Refusal refusal, String path) {
        Map<String, Object> reason = new LinkedHashMap<>();
        reason.put("description", "sr:" + refusal.getMessage() + ", error-id=" + refusal.id);
        reason.put("location", path);
        reason.put("name", refusal.id);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "error");
        body.put("errors", List.of(reason));
        return body;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void on(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    /** A route for a user's call, under user/{user_id}/… and its JWT twin under user/jwt/…. */
    private void onUser(String method, String template, Handler handler) {
        on(method, "api/user/jwt" + template, handler);
        on(method, "api/user/{user_id}" + template, handler);
    }

    // ---- state look-ups ----

    private User user(Request request) throws Refusal {
        User user = request.path("user_id") == null ? tokens.get(request.jwt) : users.get(request.path("user_id"));
        if (user == null) throw new Refusal(404, "user_not_found", "Unknown user");
        return user;
    }

    private User userByToken(String token) throws Refusal {
        User user = tokens.get(token);
        if (user == null) throw new Refusal(401, "token_invalid", "Unknown or expired token");
        return user;
    }

    private User userOf(String userId, String jwt) throws Refusal {
        User user = jwt != null ? tokens.get(jwt) : users.get(userId);
        if (user == null) throw new Refusal(404, "user_not_found", "Unknown user");
        return user;
    }

    private Session session(String id, boolean global) throws Refusal {
        Session session = sessions.get(id);
        if (session == null || (session.service == null) != global) {
            throw new Refusal(404, "session_not_found", "Unknown or ended session");
        }
        return session;
    }

    private Session openSession(User user, String service, Session global, String trackingId) {
        Session session = new Session(user, service, global);
        sessions.put(session.id, session);
        if (trackingId != null) user.trackingIds.add(trackingId);
        return session;
    }

    private void endSession(Session session) {
        sessions.remove(session.id);
        sessions.values().removeIf(s -> s.global == session);
    }

    private static Map<String, Object> sessionAnswer(Session session) {
        return Map.of("session", Map.of("id", session.id, "user", Map.of("id", session.user.id)));
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private Map<String, String> store(Map<String, Map<String, String>> byStore, Request request) {
        return byStore.computeIfAbsent(request.path("store_id"), s -> new LinkedHashMap<>());
    }

    private static List<Map<String, Object>> properties(Map<String, String> values) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            answer.add(property(e.getKey(), e.getValue()));
        }
        return answer;
    }

    private static Map<String, Object> property(String name, String value) {
        Map<String, Object> property = new LinkedHashMap<>();
        property.put("name", name);
        property.put("value", value);
        return property;
    }

    private static String get(Map<String, String> values, String key, String what) throws Refusal {
        String value = values.get(key);
        if (value == null) throw new Refusal(404, what + "_not_found", "Unknown " + what + " " + key);
        return value;
    }

    /** Documents read (tracked with a cms id) under a tracking id. */
    private Set<String> readDocuments(Set<String> trackingIds) {
        Set<String> documents = new LinkedHashSet<>();
        for (String trackingId : trackingIds) {
            for (Map<String, Object> event : events.getOrDefault(trackingId, Collections.emptyList())) {
                if (event.get("cms_id") != null) documents.add(event.get("cms_id").toString());
            }
        }
        return documents;
    }

    private Set<String> idsOf(Map<String, String> query) throws Refusal {
        if (query.containsKey("tracking_id")) return Set.of(query.get("tracking_id"));
        if (query.containsKey("user_id") || query.containsKey("jwt")) {
            User user = userOf(query.get("user_id"), query.get("jwt"));
            Set<String> ids = new LinkedHashSet<>(user.trackingIds);
            ids.add(user.id);
            return ids;
        }
        return Collections.emptySet();
    }

    private List<Map<String, String>> entitlements(Map<String, String> query, String userId, String trackingId) {
        List<Map<String, String>> answer = new ArrayList<>();
        String ids = query.get("entitlement_ids");
        for (Map<String, Object> purchase : purchases.values()) {
            long time = ((Number) purchase.get("time")).longValue();
            if ((userId != null && userId.equals(purchase.get("user_id")) || trackingId != null && trackingId.equals(purchase.get("tracking_id")))
                    && (!query.containsKey("store_id") || query.get("store_id").equals(purchase.get("store_id")))
                    && (!query.containsKey("start") || time >= Long.parseLong(query.get("start")))
                    && (!query.containsKey("end") || time <= Long.parseLong(query.get("end")))
                    && (ids == null || List.of(ids.split(",")).contains(String.valueOf(purchase.get("product_id"))))) {
                Map<String, String> entitlement = new LinkedHashMap<>();
                entitlement.put("entitlement_id", String.valueOf(purchase.get("product_id")));
                entitlement.put("purchase_id", (String) purchase.get("purchase_id"));
                answer.add(entitlement);
            }
        }
        return answer;
    }

    private Map<String, Object> purchase(String token) throws Refusal {
        for (Map<String, Object> purchase : purchases.values()) {
            if (token != null && (token.equals(purchase.get("purchase_token")) || token.equals(purchase.get("order_id")))) {
                return purchase;
            }
        }
        throw new Refusal(404, "purchase_not_found", "Unknown purchase");
    }

    /** The purchase token inside a store receipt (the purchase's JSON), if it is one. */
    private static Object receiptToken(String receipt) {
        try {
            Object json = JSON.fromJson(receipt);
            return json instanceof Map ? ((Map<?, ?>) json).get("purchaseToken") : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private String accountState(User user, String action) throws Refusal {
        switch (action) {
            case "lock": return "locked";
            case "unlock": return "active";
            case "deactivate": return "inactive";
            default:
                if ("locked".equals(user.state)) throw new Refusal(403, "account_locked", "The account is locked");
                return "active";
        }
    }

    // ---- the paths ----

    private void addRoutes() {
        // login ticket -> global session -> service ticket -> service session
        on("POST", "api/auth/loginticket", r -> {
            String ticket = "lt-" + UUID.randomUUID();
            loginTickets.add(ticket);
            return one("login_ticket", ticket);
        });
        on("POST", "api/auth/session", r -> {
            if (!loginTickets.remove(r.field("login_ticket"))) {
                throw new Refusal(400, "login_ticket_invalid", "Unknown or used login ticket");
            }
            for (User user : users.values()) {
                if (r.field("login") != null && (r.field("login").equals(user.login) || r.field("login").equals(user.alias))
                        && user.password.equals(r.field("password"))) {
                    if (!"active".equals(user.state)) throw new Refusal(403, "account_" + user.state, "The account is " + user.state);
                    return sessionAnswer(openSession(user, null, null, r.field("tracking_id")));
                }
            }
            throw new Refusal(403, "login_failed", "Login or password is wrong");
        });
        on("GET", "api/auth/session/{session_id}", r -> sessionAnswer(session(r.path("session_id"), true)));
        on("DELETE", "api/auth/session/{session_id}", r -> {
            endSession(session(r.path("session_id"), true));
            return null;
        });
        on("POST", "api/auth/service/ticket", r -> {
            Session global = sessions.get(r.field("session_id"));
            if (global == null || global.service != null) throw new Refusal(401, "session_invalid", "No valid global session");
            String ticket = "st-" + UUID.randomUUID();
            serviceTickets.put(ticket, new Session(global.user, r.field("service"), global));
            return one("service_ticket", ticket);
        });
        on("POST", "api/auth/service/session", r -> {
            Session ticket = serviceTickets.remove(r.field("service_ticket"));
            if (ticket == null || !ticket.service.equals(r.field("service")) || !sessions.containsKey(ticket.global.id)) {
                throw new Refusal(401, "service_ticket_invalid", "Unknown or used service ticket");
            }
            return sessionAnswer(openSession(ticket.user, ticket.service, ticket.global, r.field("tracking_id")));
        });
        on("GET", "api/auth/service/{service_id}/session/{session_service_id}", r -> {
            Session session = session(r.path("session_service_id"), false);
            if (!session.service.equals(r.path("service_id"))) throw new Refusal(404, "session_not_found", "Not a session of this service");
            return sessionAnswer(session);
        });
        on("DELETE", "api/auth/service/{service_id}/session/{session_service_id}", r -> {
            endSession(session(r.path("session_service_id"), false));
            return null;
        });

        // external SSO sessions, opened with a token of the outside identity provider
        on("POST", "api/externalsso/session", r -> {
            User user = userByToken(r.field("jwt") != null ? r.field("jwt") : r.field("sso_token"));
            Session session = openSession(user, null, null, r.field("tracking_id"));
            session.ssoMode = r.field("mode");
            Map<String, Object> answer = one("session_id", session.id);
            answer.put("user_id", user.id);
            return answer;
        });
        on("POST", "api/externalsso/{mode}/service/{service_id}/session", r -> {
            User user = userByToken(r.field("jwt") != null ? r.field("jwt") : r.field("sso_token"));
            Session global = null;
            for (Session s : sessions.values()) if (s.user == user && s.service == null && s.ssoMode != null) global = s;
            if (global == null) throw new Refusal(401, "session_invalid", "No SSO session of the user");
            Session session = openSession(user, r.path("service_id"), global, r.field("tracking_id"));
            Map<String, Object> answer = one("session_id", global.id);
            answer.put("service", session.id);
            answer.put("user_id", user.id);
            return answer;
        });
        on("DELETE", "api/externalsso/{mode}/session", r -> {
            List<Session> ended = new ArrayList<>();
            for (Session s : sessions.values()) if (r.path("mode").equals(s.ssoMode)) ended.add(s);
            if (ended.isEmpty()) throw new Refusal(404, "session_not_found", "No SSO session in this mode");
            for (Session s : ended) endSession(s);
            return null;
        });
        on("DELETE", "api/externalsso/service/{service_id}/session/{session_id}", r -> {
            Session session = sessions.get(r.path("session_id"));
            if (session == null) throw new Refusal(404, "session_not_found", "Unknown or ended session");
            endSession(session);
            return null;
        });
        on("GET", "api/externalsso/service/{service_id}/session/{session_id}", r -> {
            Session session = sessions.get(r.path("session_id"));
            if (session == null) throw new Refusal(404, "session_not_found", "Unknown or ended session");
            return null;
        });
        on("POST", "api/oauth/signin", r -> {
            throw new Refusal(403, "oauth_unavailable", "Sign-in with Google or Apple is not offered");
        });
        on("POST", "api/apple/service/{service_id}/app/{app_id}/token/{auth_code}", r -> {
            throw new Refusal(403, "oauth_unavailable", "Sign-in with Apple is not offered");
        });
        on("GET", "api/cockpit/service/{service_id}/store/{store_id}/token/{token}", r -> {
            throw new Refusal(404, "configuration_not_found", "Unknown cockpit configuration");
        });

        // users and their accounts
        on("POST", "api/user", r -> {
            if (r.field("email") == null || r.field("password") == null || r.field("password").isEmpty()) {
                throw new Refusal(400, "mandatory_missing", "Email and password are mandatory");
            }
            for (User other : users.values()) {
                if (r.field("email").equals(other.login)) throw new Refusal(409, "user_exists", "The email is registered already");
            }
            User user = users.get(addUser(r.field("email"), r.field("password")));
            user.alias = r.field("alias");
            user.state = "inactive";
            if (r.field("tracking_id") != null) user.trackingIds.add(r.field("tracking_id"));
            return one("user", one("id", user.id));
        });
        onUser("DELETE", "", r -> {
            User user = user(r);
            users.remove(user.id);
            sessions.values().removeIf(s -> s.user == user);
            return null;
        });
        onUser("GET", "/state", r -> one("state", user(r).state));
        onUser("GET", "/service/{service_id}/state", r -> {
            User user = user(r);
            return one("state", user.serviceStates.getOrDefault(r.path("service_id"), user.state));
        });
        for (String action : new String[]{"lock", "unlock", "activate", "deactivate"}) {
            onUser("PUT", "/state/" + action, r -> {
                User user = user(r);
                user.state = accountState(user, action);
                return one("state", user.state);
            });
            onUser("PUT", "/service/{service_id}/state/" + action, r -> {
                User user = user(r);
                String state = accountState(user, action);
                user.serviceStates.put(r.path("service_id"), state);
                return one("state", state);
            });
        }
        onUser("GET", "/login", r -> {
            Map<String, Object> answer = one("login", user(r).login);
            answer.put("alias", user(r).alias);
            return answer;
        });
        onUser("PUT", "/login/alias", r -> {
            User user = user(r);
            for (User other : users.values()) {
                if (other != user && r.field("alias").equals(other.alias)) throw new Refusal(409, "alias_exists", "The alias is taken");
            }
            user.alias = r.field("alias");
            return null;
        });
        onUser("PUT", "/login/name", r -> {
            user(r).login = r.field("login");
            return null;
        });
        onUser("PUT", "/login/password", r -> {
            User user = user(r);
            if (r.field("old_password") != null && !r.field("old_password").equals(user.password)) {
                throw new Refusal(403, "password_wrong", "The old password is wrong");
            }
            if (r.field("new_password") == null || r.field("new_password").isEmpty()) {
                throw new Refusal(400, "mandatory_missing", "The new password is empty");
            }
            user.password = r.field("new_password");
            return null;
        });
        onUser("GET", "/info/{info_type}", r -> {
            User user = user(r);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", user.id);
            info.put("login", user.login);
            info.put("alias", user.alias);
            info.put("state", user.state);
            String type = r.path("info_type");
            if (!type.equals("all")) {
                if (!info.containsKey(type)) throw new Refusal(404, "info_type_unknown", "Unknown info type " + type);
                info.keySet().retainAll(Set.of(type));
            }
            Map<String, Object> answer = one("info_type", type);
            answer.put("info", info);
            return answer;
        });

        // master data, opt-ins, properties, contractors, bookmarks, read documents
        onUser("GET", "/masterdata", r -> one("master_data", user(r).masterData));
        onUser("GET", "/masterdata/{master_key}", r ->
                one("master_data", one(r.path("master_key"), get(user(r).masterData, r.path("master_key"), "master_data"))));
        onUser("PUT", "/masterdata", r -> {
            for (Map.Entry<String, Object> e : r.map().entrySet()) user(r).masterData.put(e.getKey(), String.valueOf(e.getValue()));
            return null;
        });
        onUser("DELETE", "/masterdata/{master_key}", r -> {
            get(user(r).masterData, r.path("master_key"), "master_data");
            user(r).masterData.remove(r.path("master_key"));
            return null;
        });
        onUser("PUT", "/optin", r -> {
            User user = user(r);
            for (Object o : (List<?>) r.body) {
                Map<?, ?> optIn = (Map<?, ?>) o;
                user.optIns.removeIf(old -> old.get("service_id").equals(optIn.get("service_id"))
                        && old.get("optin_id").equals(optIn.get("optin_id")));
                Map<String, Object> stored = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : optIn.entrySet()) stored.put(e.getKey().toString(), e.getValue());
                user.optIns.add(stored);
            }
            return null;
        });
        onUser("GET", "/optin", r -> {
            List<Map<String, Object>> answer = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Map<String, Object> optIn : user(r).optIns) {
                boolean active = (optIn.get("valid_from") == null || Long.parseLong((String) optIn.get("valid_from")) <= now)
                        && (optIn.get("valid_to") == null || Long.parseLong((String) optIn.get("valid_to")) >= now);
                if ((!r.query.containsKey("service_id") || r.query.get("service_id").equals(optIn.get("service_id")))
                        && (!r.query.containsKey("optin_id") || r.query.get("optin_id").equals(optIn.get("optin_id")))
                        && (!r.query.containsKey("activation_state") || r.query.get("activation_state").equals(active ? "active" : "inactive"))) {
                    answer.add(optIn);
                }
            }
            return answer;
        });
        onUser("PUT", "/store/{store_id}/property", r -> {
            store(user(r).properties, r).put(r.field("name"), r.field("value"));
            return property(r.field("name"), r.field("value"));
        });
        onUser("POST", "/store/{store_id}/properties", r -> {
            Map<String, String> values = store(user(r).properties, r);
            for (Object o : (List<?>) r.map().get("properties")) {
                Map<?, ?> p = (Map<?, ?>) o;
                values.put(p.get("name").toString(), String.valueOf(p.get("value")));
            }
            return properties(values);
        });
        onUser("GET", "/store/{store_id}/properties", r -> properties(store(user(r).properties, r)));
        onUser("GET", "/store/{store_id}/property/{name}", r ->
                property(r.path("name"), get(store(user(r).properties, r), r.path("name"), "property")));
        onUser("DELETE", "/store/{store_id}/property/{name}", r -> {
            get(store(user(r).properties, r), r.path("name"), "property");
            store(user(r).properties, r).remove(r.path("name"));
            return null;
        });
        onUser("GET", "/contractors", r -> one("contractors", new ArrayList<>(user(r).contractors)));
        onUser("PUT", "/contractor/{contractor}", r -> {
            user(r).contractors.add(r.path("contractor"));
            return null;
        });
        onUser("DELETE", "/contractor/{contractor}", r -> {
            if (!user(r).contractors.remove(r.path("contractor"))) throw new Refusal(404, "contractor_not_found", "Unknown contractor");
            return null;
        });
        onUser("DELETE", "/contractors", r -> {
            user(r).contractors.clear();
            return null;
        });
        onUser("PUT", "/store/{store_id}/bookmark/{bookmark}", r -> {
            if (r.field("document_id") == null) throw new Refusal(400, "mandatory_missing", "The document id is missing");
            user(r).bookmarks.computeIfAbsent(r.path("store_id"), s -> new LinkedHashMap<>())
                    .computeIfAbsent(r.path("bookmark"), b -> new LinkedHashSet<>()).add(r.field("document_id"));
            return null;
        });
        onUser("GET", "/store/{store_id}/bookmark/{bookmark}/{document_id}", r -> {
            Map<String, Set<String>> marks = user(r).bookmarks.getOrDefault(r.path("store_id"), Collections.emptyMap());
            if (!marks.getOrDefault(r.path("bookmark"), Collections.emptySet()).contains(r.path("document_id"))) {
                throw new Refusal(404, "bookmark_not_found", "Not bookmarked");
            }
            return one("bookmarked", true);
        });
        onUser("DELETE", "/store/{store_id}/bookmark/{bookmark}/{document_id}", r -> {
            Map<String, Set<String>> marks = user(r).bookmarks.getOrDefault(r.path("store_id"), Collections.emptyMap());
            if (!marks.getOrDefault(r.path("bookmark"), new LinkedHashSet<>()).remove(r.path("document_id"))) {
                throw new Refusal(404, "bookmark_not_found", "Not bookmarked");
            }
            return null;
        });
        onUser("GET", "/store/{store_id}/bookmarks/{document_id}", r -> {
            List<Map<String, Object>> answer = new ArrayList<>();
            for (Map.Entry<String, Set<String>> e : user(r).bookmarks.getOrDefault(r.path("store_id"), Collections.emptyMap()).entrySet()) {
                if (e.getValue().contains(r.path("document_id"))) {
                    Map<String, Object> bookmark = one("bookmark", e.getKey());
                    bookmark.put("document_id", r.path("document_id"));
                    answer.add(bookmark);
                }
            }
            return answer;
        });
        onUser("GET", "/store/{store_id}/readdocuments", r -> {
            List<Map<String, Object>> answer = new ArrayList<>();
            for (String document : readDocuments(user(r).trackingIds)) answer.add(one("document_id", document));
            return answer;
        });

        // devices, tracking ids, events
        on("POST", "api/tracking/id", r -> {
            String trackingId = "tr-" + UUID.randomUUID();
            events.put(trackingId, new ArrayList<>());
            return one("tracking_id", trackingId);
        });
        on("POST", "api/tracking/service/{service_id}/device", r -> {
            String trackingId = "tr-" + UUID.randomUUID();
            events.put(trackingId, new ArrayList<>());
            devices.put(trackingId, r.map());
            return one("tracking_id", trackingId);
        });
        on("PUT", "api/tracking/service/{service_id}/device/{tracking_id}", r -> {
            if (!events.containsKey(r.path("tracking_id"))) throw new Refusal(404, "tracking_id_not_found", "Unknown tracking id");
            devices.put(r.path("tracking_id"), r.map());
            return one("tracking_id", r.path("tracking_id"));
        });
        on("POST", "api/tracking/{flavor}/{tracking_id}/events", r -> {
            List<Map<String, Object>> queue = events.get(r.path("tracking_id"));
            if (queue == null) return one("stream_status", "unknown");
            for (Object event : (List<?>) r.body) {
                @SuppressWarnings("unchecked") Map<String, Object> e = (Map<String, Object>) event;
                queue.add(e);
            }
            return one("stream_status", devices.containsKey(r.path("tracking_id")) ? "active" : "created");
        });
        on("PUT", "api/tracking/{tracking_id}/store/{store_id}/property", r -> {
            if (!events.containsKey(r.path("tracking_id"))) throw new Refusal(404, "tracking_id_not_found", "Unknown tracking id");
            trackingProperties.computeIfAbsent(r.path("tracking_id") + "/" + r.path("store_id"), k -> new LinkedHashMap<>())
                    .put(r.field("name"), r.field("value"));
            return null;
        });
        on("GET", "api/tracking/{tracking_id}/store/{store_id}/property/{name}", r -> property(r.path("name"),
                get(trackingProperties.getOrDefault(r.path("tracking_id") + "/" + r.path("store_id"), Collections.emptyMap()), r.path("name"), "property")));

        // what a user may read and what is offered to them
        onUser("GET", "/entitlement", r -> one("entitlements", entitlements(r.query, user(r).id, null)));
        on("GET", "api/tracking/{tracking_id}/entitlement", r -> one("entitlements", entitlements(r.query, null, r.path("tracking_id"))));
        on("GET", "api/recommendation/{document_id}", r -> {
            Set<String> alreadyRead = readDocuments(idsOf(r.query));
            Map<String, Integer> count = new HashMap<>();
            for (String trackingId : events.keySet()) {
                Set<String> read = readDocuments(Set.of(trackingId));
                if (!read.contains(r.path("document_id"))) continue;
                for (String document : read) {
                    if (!document.equals(r.path("document_id")) && !alreadyRead.contains(document)) count.merge(document, 1, Integer::sum);
                }
            }
            List<String> answer = new ArrayList<>(count.keySet());
            answer.sort((a, b) -> count.get(b) - count.get(a));
            return one("recommendations", answer);
        });
        on("GET", "api/store/{store_id}/usergroups", r -> {
            Set<String> ids = idsOf(r.query);
            List<String> answer = new ArrayList<>();
            for (Map.Entry<String, Object[]> group : userGroups.entrySet()) {
                boolean member = !Collections.disjoint((Set<?>) group.getValue()[1], ids);
                if (member && (!r.query.containsKey("action_type") || r.query.get("action_type").equals(group.getValue()[0]))) {
                    answer.add(group.getKey());
                }
            }
            return one("user_groups", answer);
        });
        on("GET", "api/offer/{offer_type}", r -> offers.getOrDefault(r.path("offer_type"), Collections.emptyList()));

        // in-app purchases
        on("GET", "cip/store/{store_id}/app/{app_id}/offers", r -> {
            List<Object> offered = inAppOffers.get(r.path("store_id") + "/" + r.path("app_id"));
            if (offered == null) throw new Refusal(404, "offers_not_found", "No in-app offers for this store and app");
            return one("offers", offered);
        });
        on("POST", "cip/purchase", r -> {
            if (r.field("purchase_token") == null && r.field("order_id") == null) {
                throw new Refusal(400, "receipt_missing", "A purchase needs a receipt");
            }
            // an empty user id is no user: the purchase stays under the tracking id
            boolean user = r.field("user_id") != null && !r.field("user_id").isEmpty();
            Map<String, Object> purchase;
            try {
                Object token = r.field("purchase_token") != null ? r.field("purchase_token") : receiptToken(r.field("order_id"));
                purchase = purchase(token != null ? token.toString() : r.field("order_id"));
            } catch (Refusal unknown) {
                purchase = new LinkedHashMap<>(r.map());
                purchase.put("purchase_id", "p-" + UUID.randomUUID());
                purchase.putIfAbsent("purchase_token", receiptToken(r.field("order_id")));
                purchase.put("time", System.currentTimeMillis());
                purchase.remove("jwt");
                if (!user) purchase.remove("user_id");
                purchases.put((String) purchase.get("purchase_id"), purchase);
            }
            if (user || r.field("jwt") != null) purchase.put("user_id", userOf(r.field("user_id"), r.field("jwt")).id);
            return one("purchase_id", purchase.get("purchase_id"));
        });
        on("POST", "cip/purchase/assign", r -> {
            Map<String, Object> purchase = purchase(r.field("receipt"));
            purchase.put("user_id", userOf(r.field("user_id"), r.field("jwt")).id);
            return one("purchase_id", purchase.get("purchase_id"));
        });
        on("POST", "cip/migration/{token}", r -> {
            User user = userByToken(r.path("token"));
            try {
                user.migratedData = JSON.fromJson((String) r.body);
            } catch (IOException | ClassCastException e) {
                throw new Refusal(400, "json_invalid", "The data to migrate is no JSON");
            }
            return null;
        });
    }
}
