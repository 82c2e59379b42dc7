package qrcservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the QR-payment service (PayPal, Venmo, Alipay) on localhost, in memory: merchant
 * onboarding and its status, QR payment sessions with their WebSocket, payment look-up by the
 * SDK's payment reference, cancel, and full or partial refunds. The buyer's side is played by
 * {@link #buyerPays} and {@link #buyerCancels}. Point the app at it with the system property
 * {@code vendeya.qrc.service} = {@link #baseUrl()}.
 */
public final class QrcServer implements Closeable {

    /** One QR payment session: what the SDK asked for and, once paid, the transaction. */
    public static final class Session {
        public final String id = UUID.randomUUID().toString();
        final long created = System.nanoTime();
        public final String provider;
        public final String reference;
        public final JSONObject order;
        volatile Socket socket;
        volatile String state = "CREATED";
        volatile JSONObject transaction;

        Session(String provider, String reference, JSONObject order) {
            this.provider = provider;
            this.reference = reference;
            this.order = order;
        }

        public String getState() {
            return state;
        }

        /** The paid transaction, once the buyer has paid. */
        public JSONObject getTransaction() {
            return transaction;
        }
    }

    private final HttpServer http;
    private final ServerSocket sockets;
    private final Map<String, String> onboardings = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> transactions = new ConcurrentHashMap<>();
    private final Map<String, Long> refunded = new ConcurrentHashMap<>();
    /** Onboarding requests as sent, for a look at what the SDK sent. */
    public final List<JSONObject> onboardingRequests = new ArrayList<>();
    /** When set, the service refuses to onboard the merchant (403), as for a merchant it does not take. */
    public volatile boolean refuseOnboarding;

    public QrcServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        sockets = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptSockets, "qrc-stand-in-ws");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The sessions opened so far, newest last. */
    public List<Session> sessions() {
        List<Session> all = new ArrayList<>(sessions.values());
        all.sort((a, b) -> Long.compare(a.created, b.created));
        return all;
    }

    public Session lastSession() {
        List<Session> all = sessions();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Marks the merchant as onboarded for a provider path (paypal, venmo, alipay), as an earlier activation would. */
    public void onboarded(String provider) {
        onboardings.put(UUID.randomUUID().toString(), provider);
    }

    /** The buyer scans the code and approves: SCANNED, then COMPLETED with the acknowledge URL. */
    public void buyerPays(Session session) throws Exception {
        session.state = "SCANNED";
        send(session, new JSONObject().put("status", "SCANNED").put("respondingTo", "STATE_CHANGE").toString());
        JSONObject tx = new JSONObject().put("type", "PAYMENT").put("uuid", UUID.randomUUID().toString())
                .put("receiverOrganization", "Cafe").put("amount", session.order.getLong("amount"))
                .put("currency", session.order.optString("currency")).put("referenceNumber", session.reference)
                .put("createdAt", java.time.Instant.now().toString());
        session.transaction = tx;
        transactions.put(tx.getString("uuid"), tx);
        session.state = "COMPLETED";
        send(session, new JSONObject().put("status", "COMPLETED").put("respondingTo", "STATE_CHANGE")
                .put("payload", new JSONObject().put("ack_url", baseUrl() + "/" + session.provider + "/payment/" + session.id + "/ack")).toString());
    }

    /** The buyer turns the payment down in the wallet. */
    public void buyerCancels(Session session) throws Exception {
        session.state = "CANCELLED";
        send(session, new JSONObject().put("status", "CANCELLED").put("respondingTo", "STATE_CHANGE")
                .put("payload", new JSONObject().put("message", "cancelled by buyer")).toString());
    }

    /** How much of a paid transaction has been refunded so far. */
    public long refundedAmount(String transactionUuid) {
        return refunded.getOrDefault(transactionUuid, 0L);
    }

    @Override
    public void close() {
        http.stop(0);
        try {
            sockets.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String[] part = path.substring(1).split("/");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (part.length == 4 && "onboarding".equals(part[1]) && "POST".equals(method)) {
                onboard(ex, part[0], body);
            } else if (part.length == 4 && "onboarding".equals(part[1]) && "status".equals(part[2])) {
                reply(ex, onboardings.containsKey(part[3]) ? 204 : 404, null);
            } else if (part.length == 2 && "payment".equals(part[1]) && "POST".equals(method)) {
                createPayment(ex, part[0], body);
            } else if (part.length == 2 && "payment".equals(part[1]) && "GET".equals(method)) {
                String query = ex.getRequestURI().getQuery();
                String reference = query == null ? null : query.replaceFirst("^.*sdkPaymentReference=", "");
                Session found = sessions.values().stream().filter(s -> s.reference.equals(reference) && s.transaction != null).findFirst().orElse(null);
                reply(ex, found == null ? 404 : 200, found == null ? null : found.transaction.toString());
            } else if (part.length == 3 && "payment".equals(part[1]) && "DELETE".equals(method)) {
                Session session = sessions.get(part[2]);
                if (session != null && session.transaction == null) {
                    session.state = "CANCELLED";
                }
                reply(ex, session == null ? 404 : session.transaction != null ? 403 : 201, null);
            } else if (part.length == 4 && "payment".equals(part[1]) && "ack".equals(part[3])) {
                Session session = sessions.get(part[2]);
                reply(ex, session == null || session.transaction == null ? 404 : 200, session == null || session.transaction == null ? null : session.transaction.toString());
            } else if (part.length == 3 && "payments".equals(part[0]) && "refund".equals(part[2])) {
                refund(ex, part[1], body);
            } else {
                reply(ex, 404, null);
            }
        } catch (Exception e) {
            reply(ex, 500, null);
        }
    }

    private void onboard(HttpExchange ex, String provider, String body) throws Exception {
        JSONObject request = new JSONObject(body);
        synchronized (onboardingRequests) {
            onboardingRequests.add(request);
        }
        if (refuseOnboarding) {
            reply(ex, 403, null);
            return;
        }
        JSONObject coordinates = request.optJSONObject("coordinates");
        if (coordinates == null || !coordinates.has("latitude") || !coordinates.has("longitude")) {
            reply(ex, 422, "{\"violations\":[{\"developerMessage\":\"MISSING_COORDINATES\"}]}");
            return;
        }
        String id = UUID.randomUUID().toString();
        onboardings.put(id, provider);
        ex.getResponseHeaders().add("Location", baseUrl() + "/" + provider + "/onboarding/status/" + id);
        reply(ex, 202, null);
    }

    private void createPayment(HttpExchange ex, String provider, String body) throws Exception {
        JSONObject order = new JSONObject(body);
        if (!onboardings.containsValue(provider)) {
            reply(ex, 409, null);
            return;
        }
        String reference = ex.getRequestHeaders().getFirst("x-idempotency-id");
        Session session = new Session(provider, reference == null ? "" : reference, order);
        sessions.put(session.id, session);
        JSONObject answer = new JSONObject().put("qrcSessionUuid", session.id)
                .put("qrcPayload", "qrc://" + provider + "/" + session.id).put("amount", order.getLong("amount"))
                .put("rel", new JSONObject().put("wssUrl", "ws://127.0.0.1:" + sockets.getLocalPort() + "/sessions/" + session.id));
        ex.getResponseHeaders().add("Location", baseUrl() + "/" + provider + "/payment/" + session.id);
        reply(ex, 201, answer.toString());
    }

    private void refund(HttpExchange ex, String transactionUuid, String body) throws Exception {
        JSONObject original = transactions.get(transactionUuid);
        if (original == null) {
            reply(ex, 404, null);
            return;
        }
        long amount = new JSONObject(body).getLong("amount");
        long done = refunded.getOrDefault(transactionUuid, 0L);
        if (amount <= 0 || done + amount > original.getLong("amount")) {
            reply(ex, 400, "{\"error\":\"" + (done > 0 && done >= original.getLong("amount") ? "#AlreadyRefunded" : "#RefundAmountExceedOriginalAmount") + "\"}");
            return;
        }
        refunded.put(transactionUuid, done + amount);
        JSONObject tx = new JSONObject().put("type", "REFUND").put("uuid", UUID.randomUUID().toString())
                .put("receiverOrganization", original.optString("receiverOrganization")).put("amount", amount)
                .put("currency", original.optString("currency")).put("referenceNumber", original.optString("referenceNumber"))
                .put("createdAt", java.time.Instant.now().toString());
        reply(ex, 200, tx.toString());
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            ex.getResponseHeaders().add("Content-Type", "application/json");
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    // ---- WebSocket (RFC 6455: handshake, text, ping and close frames) ----

    private void acceptSockets() {
        while (!sockets.isClosed()) {
            try {
                Socket socket = sockets.accept();
                Thread reader = new Thread(() -> serve(socket), "qrc-stand-in-ws-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String head = readHead(in);
            String path = head.split(" ")[1];
            String key = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            Session session = sessions.get(path.substring(path.lastIndexOf('/') + 1));
            if (session == null || key == null) {
                socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                socket.close();
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
            socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            session.socket = socket;
            while (true) {
                int first = in.read();
                if (first < 0) {
                    return;
                }
                int opcode = first & 0x0f;
                byte[] payload = readPayload(in);
                if (opcode == 8) {
                    writeFrame(socket, 8, payload);
                    socket.close();
                    return;
                } else if (opcode == 9) {
                    writeFrame(socket, 10, payload);
                } else if (opcode == 1) {
                    JSONObject message = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                    if ("SUBSCRIBE".equals(message.optString("action"))) {
                        String id = message.getJSONObject("payload").getString("qrcSessionUuid");
                        session.state = "SUBSCRIBED";
                        send(session, new JSONObject().put("status", "OK").put("respondingTo", "SUBSCRIBE")
                                .put("payload", new JSONObject().put("qrcSessionUuid", id)).toString());
                    }
                }
            }
        } catch (Exception closed) {
            // the app went away
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("closed");
            }
            head.write(b);
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static byte[] readPayload(InputStream in) throws IOException {
        int second = in.read();
        long length = second & 0x7f;
        if (length == 126) {
            length = (in.read() << 8) | in.read();
        } else if (length == 127) {
            length = 0;
            for (int i = 0; i < 8; i++) {
                length = (length << 8) | in.read();
            }
        }
        byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : null;
        byte[] payload = in.readNBytes((int) length);
        for (int i = 0; mask != null && i < payload.length; i++) {
            payload[i] ^= mask[i % 4];
        }
        return payload;
    }

    private static void send(Session session, String text) throws IOException {
        Socket socket = session.socket;
        if (socket == null) {
            throw new IOException("no socket for session " + session.id);
        }
        writeFrame(socket, 1, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void writeFrame(Socket socket, int opcode, byte[] payload) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            }
            out.write(payload);
            out.flush();
        }
    }
}
