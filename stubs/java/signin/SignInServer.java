package signin;

// Stand-in for the payment SDK's outside sign-in service (OAuth2 authorize page, token endpoint,
// service lookup, user info and the mobile config endpoints). A plain local server on the JDK's
// com.sun.net.httpserver, started by the tests that need it; it is not the real service.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInServer implements AutoCloseable {
    private final HttpServer server;
    /** code -> {client_id, redirect_uri, code_challenge, scope} */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** access token -> expiry (millis) */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** When set, the authorize page answers as if the user refused. */
    public volatile boolean deny;
    /** Lifetime of each access token handed out, in seconds. */
    public volatile long tokenLifetimeSeconds = 3600;
    public volatile int revisitCalls;
    public volatile int configDataCalls;
    public volatile String lastBearer;
    /** The client data JSON the last revisit call sent. */
    public volatile String lastClientData;
    public volatile int lookups;
    /** More service pools the lookup hands out (name to base URL), e.g. a card backend's. */
    public final Map<String, String> extraPools = new ConcurrentHashMap<>();
    /** When set, the user may take PayPal QR payments (feature PAYPAL_QRC) and has a PayPal wallet not yet onboarded. */
    public volatile boolean payPalWallet;
    /** Reader models (package names) the user's transaction config lists as supported; none unless a test adds some. */
    public final java.util.List<String> supportedReaders = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The user the sign-in signs in. */
    public static final String USER_UUID = UUID.nameUUIDFromBytes("user".getBytes()).toString();

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/authorize", this::authorize);
        server.createContext("/token", this::token);
        server.createContext("/", this::lookup);
        server.createContext("/api/resources/mobile/revisit", ex -> mobile(ex, true));
        server.createContext("/api/resources/mobile/configdata", ex -> mobile(ex, false));
        server.start();
    }

    /** Forgets every token handed out, as when the user's sessions are revoked. */
    public void revokeAll() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        if (redirect == null || q.get("client_id") == null) {
            send(ex, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String state = q.get("state") == null ? "" : "&state=" + enc(q.get("state"));
        String target;
        if (deny) {
            target = redirect + "?error=access_denied" + state;
        } else {
            String code = UUID.randomUUID().toString();
            codes.put(code, q);
            target = redirect + "?code=" + enc(code) + state;
        }
        ex.getResponseHeaders().add("Location", target);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> f = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grant = f.get("grant_type");
        String scope;
        if ("authorization_code".equals(grant)) {
            Map<String, String> auth = f.get("code") == null ? null : codes.remove(f.get("code"));
            if (auth == null || !challenge(f.get("code_verifier")).equals(auth.get("code_challenge"))
                    || !auth.get("redirect_uri").equals(f.get("redirect_uri"))) {
                send(ex, 400, "{\"error\":\"invalid_grant\"}");
                return;
            }
            scope = auth.getOrDefault("scope", "");
        } else if ("refresh_token".equals(grant) && f.get("refresh_token") != null
                && refreshTokens.containsKey(f.get("refresh_token"))) {
            scope = refreshTokens.remove(f.get("refresh_token"));
        } else {
            send(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String access = accessToken();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + tokenLifetimeSeconds * 1000);
        refreshTokens.put(refresh, scope);
        send(ex, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                + "\",\"token_type\":\"Bearer\",\"expires_in\":" + tokenLifetimeSeconds
                + ",\"scope\":\"" + scope + "\"}");
    }

    /** Service lookup: every pool name points at this server. */
    private void lookup(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/")) {
            send(ex, 404, "{\"error\":\"not_found\"}");
            return;
        }
        lookups++;
        String url = "[\"" + baseUrl() + "\"]";
        StringBuilder extra = new StringBuilder();
        extraPools.forEach((name, base) -> extra.append(",\"").append(name).append("\":[\"").append(base).append("\"]"));
        send(ex, 200, "{\"OAUTH2_SERVICE\":" + url + ",\"API\":[\"" + baseUrl() + "/api\"]" + extra + "}");
    }

    /** revisit answers anyone; configdata answers the signed-in user's config (user info and limits). */
    private void mobile(HttpExchange ex, boolean revisit) throws IOException {
        if (revisit) {
            revisitCalls++;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            lastBearer = auth == null ? null : auth.substring("Bearer ".length());
            lastClientData = new String(ex.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            send(ex, 200, "{\"status\":\"OK\"}");
            return;
        }
        configDataCalls++;
        if (!authorized(ex)) {
            return;
        }
        send(ex, 200, "{\"userInfo\":{\"PUBLIC_NAME\":\"Cafe\",\"USER_FULL_NAME\":\"Test User\",\"ORGANIZATION_NAME\":\"Cafe\","
                + "\"IS_OWNER_ACCOUNT\":true,\"TIME_ZONE_ID\":\"AMERICA_MEXICO_CITY\",\"CURRENCY\":\"MXN\","
                + "\"EMAIL_ADDRESS\":\"user@localhost\",\"COUNTRY_ID\":\"MX\",\"TERMINAL_LOCALE\":\"es_MX\","
                + "\"USER_UUID\":\"" + USER_UUID + "\",\"ORGANIZATION_UUID\":\"" + UUID.nameUUIDFromBytes("org".getBytes())
                + "\",\"FEATURES\":[" + (payPalWallet ? "\"PAYPAL_QRC\"" : "") + "],\"BETA_FEATURES\":[],\"ENABLED_PAYMENT_TYPES\":[\"CARD\"]"
                + (payPalWallet ? ",\"QRC_WALLETS\":{\"PAYPAL\":{\"ENABLED\":true,\"SYNCED\":false}}" : "") + "},\"userInfoHash\":\"u1\","
                + "\"transactionConfig\":{\"limits\":{\"MXN\":{\"EMV\":[100,5000000]}},\"timestamp\":1,\"supportedReaders\":[" + quoted(supportedReaders) + "]},"
                + "\"transactionConfigHash\":\"t1\"}");
    }

    private static String quoted(java.util.List<String> names) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            out.append(out.length() == 0 ? "" : ",").append('"').append(name).append('"');
        }
        return out.toString();
    }

    private boolean authorized(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long expiry = auth == null || !auth.startsWith("Bearer ") ? null : accessTokens.get(auth.substring(7));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            send(ex, 401, "{\"error\":\"invalid_token\"}");
            return false;
        }
        lastBearer = auth.substring(7);
        return true;
    }

    /** An unsigned JWT naming the signed-in user (the SDK keys the user's service pools by it). */
    private static String accessToken() {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"user_id\":\"" + USER_UUID + "\",\"jti\":\"" + UUID.randomUUID() + "\"}";
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static String challenge(String verifier) {
        if (verifier == null) {
            return "";
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
