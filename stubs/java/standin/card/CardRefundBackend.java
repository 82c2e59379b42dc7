package standin.card;

// Stand-in for the card backend's refund route ("mirivo/refund" under the CARD_PAYMENT pool),
// not the real gateway: a plain local server on the JDK's com.sun.net.httpserver, started by the
// tests that need it. It keeps the card payments it is given and the amounts refunded from each,
// and answers in the backend's envelope {"statusCode": n, "payload": {...}}.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CardRefundBackend implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, CardPayment> payments = new ConcurrentHashMap<>();

    public CardRefundBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobile/mirivo/refund", this::refund);
        server.start();
    }

    /** The CARD_PAYMENT pool's base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile";
    }

    /** A card payment the backend knows, refundable up to its amount. */
    public void addPayment(String uuid, long amount, String cardType, String maskedPan) {
        payments.put(uuid, new CardPayment(amount, cardType, maskedPan));
    }

    public long refunded(String uuid) {
        return payments.get(uuid).refunded;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void refund(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        try {
            JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String uuid = body.optString("CARD_PAYMENT_UUID", null);
            long amount = body.optLong("REFUND_AMOUNT", 0);
            CardPayment payment = uuid == null ? null : payments.get(uuid);
            if (auth == null || !auth.startsWith("Bearer ")) {
                answer(ex, 401, new JSONObject().put("error", "NOT_AUTHENTICATED"));
            } else if (payment == null) {
                answer(ex, 404, new JSONObject().put("error", "CARD_PAYMENT_NOT_FOUND"));
            } else if (!payment.take(amount)) {
                answer(ex, 422, new JSONObject().put("error", "REFUND_AMOUNT_NOT_ALLOWED"));
            } else {
                answer(ex, 200, new JSONObject().put("AMOUNT", -amount).put("CARD_PAYMENT_UUID", uuid)
                        .put("CARD_TYPE", payment.cardType).put("MASKED_PAN", payment.maskedPan));
            }
        } catch (JSONException e) {
            send(ex, "{\"statusCode\":400,\"payload\":{\"error\":\"BAD_REQUEST\"}}");
        }
    }

    private static void answer(HttpExchange ex, int statusCode, JSONObject payload) throws IOException, JSONException {
        send(ex, new JSONObject().put("statusCode", statusCode).put("payload", payload).toString());
    }

    private static void send(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class CardPayment {
        final long amount;
        final String cardType;
        final String maskedPan;
        long refunded;

        CardPayment(long amount, String cardType, String maskedPan) {
            this.amount = amount;
            this.cardType = cardType;
            this.maskedPan = maskedPan;
        }

        /** Refunds amount unless it is not positive or goes past what is left of the payment. */
        synchronized boolean take(long amount) {
            if (amount <= 0 || refunded + amount > this.amount) {
                return false;
            }
            refunded += amount;
            return true;
        }
    }
}
