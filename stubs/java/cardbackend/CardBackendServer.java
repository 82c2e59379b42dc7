package cardbackend;

// Stand-in for the card payment gateway (the SDK's CARD_PAYMENT service). A plain local server on
// the JDK's com.sun.net.httpserver, started by the tests that need it; it is not the real service.
// It answers the routes the compiled code calls (card refunds: mirivo/refund; card authorisation:
// mirivo/chip, mirivo/swipe, mirivo/contactless; the signature: mirivo/signature; a V1 or V2 reader's or
// the pinpad's configuration: mirivo/config; the reader software update: mirivo/readersoftware/update), in the
// envelope app.network.DefaultResponseParser
// reads: {"statusCode": n, "payload": {...}}. Its base URL reaches the SDK through the sign-in
// stand-in's service lookup (SignInServer.extraPools "CARD_PAYMENT"), itself found through the
// vendeya.sdk.backend setting.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CardBackendServer implements AutoCloseable {
    private final HttpServer server;
    /** The merchant's card payment settings that cardpayment/getconfig hands out. */
    public volatile boolean cardPaymentsEnabled = true;
    /** TOTAL_AMOUNT or EXTRA_AMOUNT turns tipping on; null leaves the gratuity section out. Its label is the lowest reader software (GratuityReaderRegistry). */
    public volatile String gratuityAmountType;
    public volatile int[] tippingPresets = {10, 15, 20};
    /** The envelope status of the next answers (200, or e.g. 503 while the service is down). */
    public volatile int status = 200;
    /** Paths and bodies of the requests received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public CardBackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobile/cardpayment/getconfig", this::config);
        server.createContext("/mobile/mirivo/refund", this::refund);
        server.createContext("/mobile/mirivo/signature", this::signature);
        server.createContext("/mobile/mirivo/config", this::configureReader);
        server.createContext("/mobile/mirivo/readersoftware/update", this::softwareUpdate);
        for (String method : new String[] {"chip", "swipe", "contactless"}) {
            server.createContext("/mobile/mirivo/" + method, this::authorise);
        }
        server.start();
    }

    /** The base URL of the CARD_PAYMENT service pool. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void config(HttpExchange ex) throws IOException {
        read(ex);
        StringBuilder values = new StringBuilder();
        for (int v : tippingPresets) {
            values.append(values.length() == 0 ? "" : ",").append(v);
        }
        String gratuity = gratuityAmountType == null ? ""
                : ",\"gratuity\":{\"amountType\":\"" + gratuityAmountType + "\",\"label\":\"0.0\",\"roundingMode\":\"01\"}";
        String payload = "{\"enabled\":" + cardPaymentsEnabled
                + ",\"presets\":{\"version\":1,\"values\":[" + values + "]}" + gratuity + "}";
        answer(ex, "{\"statusCode\":" + status + (status == 200 ? ",\"payload\":" + payload : "") + "}");
    }

    /** The card payments the refund route knows (uuid to payment), each refundable up to its amount. */
    private final Map<String, CardPayment> payments = new ConcurrentHashMap<>();

    public void addPayment(String uuid, long amount, String cardType, String maskedPan) {
        payments.put(uuid, new CardPayment(amount, cardType, maskedPan));
    }

    public long refunded(String uuid) {
        return payments.get(uuid).refunded;
    }

    /** mirivo/refund {CARD_PAYMENT_UUID, REFUND_AMOUNT}: refunds a known payment up to what is left of it. */
    private void refund(HttpExchange ex) throws IOException {
        String body = read(ex);
        try {
            JSONObject request = new JSONObject(body);
            String uuid = request.optString("CARD_PAYMENT_UUID", null);
            long amount = request.optLong("REFUND_AMOUNT", 0);
            CardPayment payment = uuid == null ? null : payments.get(uuid);
            JSONObject payload = new JSONObject();
            int code = 200;
            if (!signed(ex)) {
                code = 401;
                payload.put("error", "NOT_AUTHENTICATED");
            } else if (payment == null) {
                code = 404;
                payload.put("error", "CARD_PAYMENT_NOT_FOUND");
            } else if (!payment.take(amount)) {
                code = 422;
                payload.put("error", "REFUND_AMOUNT_NOT_ALLOWED");
            } else {
                payload.put("AMOUNT", -amount).put("CARD_PAYMENT_UUID", uuid)
                        .put("CARD_TYPE", payment.cardType).put("MASKED_PAN", payment.maskedPan);
            }
            answer(ex, new JSONObject().put("statusCode", code).put("payload", payload).toString());
        } catch (JSONException e) {
            answer(ex, "{\"statusCode\":400,\"payload\":{\"error\":\"BAD_REQUEST\"}}");
        }
    }

    /** What the merchant's acquirer still allows: a card payment above it is declined. */
    public volatile long availableFunds = 100_000;

    /**
     * mirivo/chip|swipe|contactless {EMV_PROTOCOL_STATE: RESPONSE_FROM_READER, AMOUNT, RESPONSE_PAYLOADS,
     * REFERENCES.localUUID, ...}: a signed-in merchant's card payment is approved (and kept for refunds)
     * when the reader sent the card's data and the amount is within the funds; else declined.
     */
    private void authorise(HttpExchange ex) throws IOException {
        String body = read(ex);
        try {
            JSONObject request = new JSONObject(body);
            long amount = request.optLong("AMOUNT", 0);
            JSONObject payload = new JSONObject().put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED");
            int code = 200;
            if (!signed(ex)) {
                code = 401;
            } else if (!"RESPONSE_FROM_READER".equals(request.optString("EMV_PROTOCOL_STATE"))) {
                code = 400;
            } else if (request.optJSONArray("RESPONSE_PAYLOADS") == null || request.getJSONArray("RESPONSE_PAYLOADS").length() == 0) {
                decline(payload, "CARD_DATA_MISSING");
            } else if (amount <= 0 || amount > availableFunds) {
                decline(payload, "INSUFFICIENT_FUNDS");
            } else {
                String uuid = java.util.UUID.randomUUID().toString();
                addPayment(uuid, amount, "VISA", "************4242");
                JSONObject references = request.optJSONObject("REFERENCES");
                String localUuid = references == null ? uuid : references.optString("localUUID", uuid);
                payload.put("EMV_CONVERSATION_RESULT", "TRANSACTION_APPROVED").put("CARD_PAYMENT_UUID", uuid)
                        .put("paymentSessionToken", localUuid)
                        .put("createdAt", System.currentTimeMillis()).put("amount", amount).put("status", "APPROVED")
                        .put("currencyCode", request.optString("currency", null)).put("cardInfo", "VISA")
                        .put("extras", new JSONObject().put("reference", references == null ? null : references.opt("REFERENCE"))
                                .putOpt("gratuityAmount", references == null ? null : references.optString("gratuityAmount", null)));
                if (signatureCvm(request.getJSONArray("RESPONSE_PAYLOADS").getString(0))) {
                    // The card verifies its holder by signature: the session details' signature flag (the
                    // parser's "sandbox"), and the payment waits for the signature before it stands.
                    payload.put("sandbox", true);
                    awaitingSignature.put(localUuid, uuid);
                }
            }
            answer(ex, new JSONObject().put("statusCode", code).put("payload", payload).toString());
        } catch (JSONException e) {
            answer(ex, "{\"statusCode\":400,\"payload\":{\"error\":\"BAD_REQUEST\"}}");
        }
    }

    /** Approved payments (local uuid to card payment uuid) whose card asked for the holder's signature. */
    private final Map<String, String> awaitingSignature = new ConcurrentHashMap<>();

    /**
     * The reader's card-read frame (hex: six-byte header, TLV payload, checksum) names the card's
     * CVM in tag 0x28 (tag 8, class 1): 3 is a signature.
     */
    private static boolean signatureCvm(String frameHex) {
        byte[] cvm = tagValue(frameHex, 0x28);
        return cvm != null && cvm.length == 1 && cvm[0] == 3;
    }

    /** The value of the one-byte tag in a reader's frame (hex: six-byte header, TLV payload, checksum), or null. */
    private static byte[] tagValue(String frameHex, int tag) {
        byte[] frame = new byte[frameHex.length() / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) Integer.parseInt(frameHex.substring(2 * i, 2 * i + 2), 16);
        }
        for (int at = 6; at + 1 < frame.length - 1; at += 2 + (frame[at + 1] & 0xFF)) {
            if ((frame[at] & 0xFF) == tag && at + 2 + (frame[at + 1] & 0xFF) < frame.length) {
                return java.util.Arrays.copyOfRange(frame, at + 2, at + 2 + (frame[at + 1] & 0xFF));
            }
        }
        return null;
    }

    /**
     * mirivo/signature {EMV_PROTOCOL_STATE: READY_TO_ISSUE_COMMAND, SIGNATURE_POINTS or SIGNATURE_SKIPPED,
     * REFERENCES.localUUID}: the signature of a payment awaiting one; answers its CARD_PAYMENT_UUID.
     */
    private void signature(HttpExchange ex) throws IOException {
        String body = read(ex);
        try {
            JSONObject request = new JSONObject(body);
            JSONObject references = request.optJSONObject("REFERENCES");
            String uuid = references == null ? null : awaitingSignature.get(references.optString("localUUID"));
            JSONObject payload = new JSONObject();
            int code = 200;
            if (!signed(ex)) {
                code = 401;
            } else if (!"READY_TO_ISSUE_COMMAND".equals(request.optString("EMV_PROTOCOL_STATE")) || uuid == null) {
                code = 400;
            } else if (!request.optBoolean("SIGNATURE_SKIPPED") && (request.optJSONArray("SIGNATURE_POINTS") == null
                    || request.getJSONArray("SIGNATURE_POINTS").length() == 0)) {
                code = 422;
                payload.put("error", "SIGNATURE_MISSING");
            } else {
                awaitingSignature.remove(references.optString("localUUID"));
                payload.put("CARD_PAYMENT_UUID", uuid);
            }
            answer(ex, new JSONObject().put("statusCode", code).put("payload", payload).toString());
        } catch (JSONException e) {
            answer(ex, "{\"statusCode\":400,\"payload\":{\"error\":\"BAD_REQUEST\"}}");
        }
    }

    /** The commands that load the gateway's terminal parameters (0x301, version 1) into a reader: whole frames (V2 sends them as they are). */
    private static final String[] READER_PARAMETERS = {frame(0x301, "C10101")};
    /** Asked before them: the reader's info, whose answer reports its software version (tag 0x81, four numbers). */
    private static final String READER_INFO = frame(0x101, "");
    /** The reader software release the gateway holds: a reader reporting an older one is told its update is necessary. */
    public volatile String softwareRelease = "1.0.0.0";
    /** How many of the config route's next answers are an error (400), as from a service failing for a while. */
    public volatile int configurationErrors;

    /**
     * What a configured reader keeps beside them: no descriptors to fetch, no software update (unless offered), the
     * transaction start (0x401) and the tip prompt (0x405), whose bracketed parameters the app fills (BCD).
     */
    private static final String NAMED_BLOCKS = "{\"SOFTWARE_UPDATE\":{\"COMMANDS\":[]},\"RESET_DEVICE\":{\"COMMANDS\":[]},"
            + "\"DESCRIPTORS_RESPONSE\":{\"COMMANDS\":[]},\"INIT_TRANSACTION\":{\"COMMANDS\":[{\"HEX\":\"0401000012C206[AMOUNT]C303[DATE]C403[TIME]\","
            + "\"PARAMETERS\":{\"AMOUNT\":{\"FIXED_LENGTH\":12},\"DATE\":{\"FIXED_LENGTH\":6},\"TIME\":{\"FIXED_LENGTH\":6}}}]},"
            + "\"CAPTURE_GRATUITY\":{\"COMMANDS\":[{\"HEX\":\"040500000BC101[TIMEOUT]C206[AMOUNT]\","
            + "\"PARAMETERS\":{\"TIMEOUT\":{\"FIXED_LENGTH\":2},\"AMOUNT\":{\"FIXED_LENGTH\":12}}}]}}";

    /**
     * mirivo/config: a V1 or V2 reader's or the pinpad's configuration conversation. READY_TO_ISSUE_COMMAND gets the reader's info
     * to ask and the terminal parameters to load (ISSUE_READER_COMMAND, context CONFIGURATION); RESPONSE_FROM_READER in that
     * context gets, when the reader took each of them (status 0, result code tag 0x14 = 0), COMMUNICATION_FINISHED with the named
     * blocks, CONFIGURATION among them (the app replays it once its copy is a day old), else 422. A reader whose info reports
     * software older than {@link #softwareRelease} is told the update is necessary (READER_SOFTWARE_UPDATE), with its
     * descriptors (SOFTWARE_UPDATE, their answers go to the update route) and the reset (RESET_DEVICE).
     */
    private void configureReader(HttpExchange ex) throws IOException {
        String body = read(ex);
        try {
            JSONObject request = new JSONObject(body);
            String state = request.optString("EMV_PROTOCOL_STATE");
            JSONArray answers = request.optJSONArray("RESPONSE_PAYLOADS");
            JSONArray commands = new JSONArray(List.of(READER_INFO));
            for (String parameters : READER_PARAMETERS) {
                commands.put(parameters);
            }
            JSONObject payload = new JSONObject();
            int code = 200;
            if (!signed(ex)) {
                code = 401;
            } else if (configurationErrors > 0) {
                configurationErrors--;
                code = 400;
            } else if (!request.optString("READER_IDENTIFIER").matches("com\\.zalsavel\\.reader\\.mirivo\\.((touch\\.)?1|2).*")) {
                code = 422;
                payload.put("error", "READER_NOT_SUPPORTED");
            } else if ("READY_TO_ISSUE_COMMAND".equals(state)) {
                payload.put("EMV_PROTOCOL_STATE", "ISSUE_READER_COMMAND").put("EMV_COMMANDS", commands).put("CONVERSATION_CONTEXT", "CONFIGURATION");
            } else if (!"RESPONSE_FROM_READER".equals(state) || !"CONFIGURATION".equals(request.optString("CONVERSATION_CONTEXT")) || answers == null) {
                code = 400;
            } else if (!took(answers, commands.length())) {
                code = 422;
                payload.put("error", "READER_CONFIGURATION_FAILED");
            } else {
                JSONArray blocks = new JSONArray();
                for (int i = 0; i < commands.length(); i++) { // replayed, the reader's info reports its software again
                    blocks.put(new JSONObject().put("HEX", commands.getString(i)).put("HAS_CHECKSUM", true));
                }
                JSONObject named = new JSONObject(NAMED_BLOCKS).put("CONFIGURATION", new JSONObject().put("COMMANDS", blocks).put("CONVERSATION_CONTEXT", "CONFIGURATION"));
                if (older(tagValue(answers.getString(0), 0x81), softwareRelease)) { // the update's descriptors, then the reset
                    payload.put("READER_SOFTWARE_UPDATE", "NECESSARY");
                    named.put("SOFTWARE_UPDATE", new JSONObject().put("CONVERSATION_CONTEXT", "SOFTWARE_UPDATE").put("COMMANDS",
                            new JSONArray().put(new JSONObject().put("HEX", frame(0xA01, "")).put("HAS_CHECKSUM", true))));
                    named.put("RESET_DEVICE", new JSONObject().put("COMMANDS",
                            new JSONArray().put(new JSONObject().put("HEX", frame(0x104, "")).put("HAS_CHECKSUM", true))));
                }
                payload.put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED").put("SUPPORTS_PIN_BYPASS", true).put("NAMED_COMMAND_BLOCKS", named);
            }
            answer(ex, new JSONObject().put("statusCode", code).put("payload", payload).toString());
        } catch (JSONException e) {
            answer(ex, "{\"statusCode\":400,\"payload\":{\"error\":\"BAD_REQUEST\"}}");
        }
    }

    /** The request's body, recorded with its path in {@link #requests}. */
    private String read(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(ex.getRequestURI().getPath() + " " + body);
        return body;
    }

    /** Whether the request carries a bearer token (a signed-in merchant's). */
    private static boolean signed(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ");
    }

    /** Whether the reader answered each of the {@code count} commands with status 0, and each after its info with result code (tag 0x14) 0. */
    private static boolean took(JSONArray answers, int count) {
        boolean took = answers.length() == count;
        for (int i = 0; i < answers.length(); i++) {
            took &= answers.optString(i).matches(i == 0 ? "(?i).{6}00.*" : "(?i).{6}00.{4}140100.*");
        }
        return took;
    }

    /** Whether the reader's software version (four numbers) comes before the release, e.g. 1.0.0.0 before "1.0.0.1". */
    private static boolean older(byte[] version, String release) {
        String[] held = release.split("\\.");
        for (int i = 0; version != null && i < version.length && i < held.length; i++) {
            int compared = Integer.compare(version[i] & 0xFF, Integer.parseInt(held[i]));
            if (compared != 0) {
                return compared < 0;
            }
        }
        return false;
    }

    /** A V1 frame to the reader in hex: type 1, id, status 0, payload length, payload, XOR of all before it. */
    private static String frame(int id, String payloadHex) {
        String head = String.format("01%04X00%04X", id, payloadHex.length() / 2) + payloadHex;
        int xor = 0;
        for (int i = 0; i < head.length(); i += 2) {
            xor ^= Integer.parseInt(head.substring(i, i + 2), 16);
        }
        return head + String.format("%02X", xor);
    }

    /** The reader software the update route hands out: its packets (whole frames, 0xA02), sent to the reader as one batch. */
    public volatile List<String> softwareUpdate = List.of(frame(0xA02, "01"), frame(0xA02, "02"), frame(0xA02, "03"), frame(0xA02, "04"));
    /** How many of the update route's next answers are an error (400), as from a service failing for a while. */
    public volatile int softwareUpdateErrors;
    /** The conversations of the batches handed out whose reader has not reported back yet. */
    private final java.util.Set<String> batchesSent = ConcurrentHashMap.newKeySet();

    /**
     * mirivo/readersoftware/update {EMV_PROTOCOL_STATE: RESPONSE_FROM_READER, CONVERSATION_CONTEXT, RESPONSE_PAYLOADS}:
     * the reader's answers to the update's descriptors (the configuration's SOFTWARE_UPDATE conversation) get the
     * update's packets to send, as a batch of a conversation of its own (ISSUE_READER_COMMAND); the reader's answers
     * to that batch, reported as it restarts, end it (COMMUNICATION_FINISHED).
     */
    private void softwareUpdate(HttpExchange ex) throws IOException {
        String body = read(ex);
        try {
            JSONObject request = new JSONObject(body);
            String context = request.optString("CONVERSATION_CONTEXT", "");
            JSONObject payload = new JSONObject();
            int code = 200;
            if (!signed(ex)) {
                code = 401;
            } else if (softwareUpdateErrors > 0) {
                softwareUpdateErrors--;
                code = 400;
            } else if (!"RESPONSE_FROM_READER".equals(request.optString("EMV_PROTOCOL_STATE")) || context.isEmpty()
                    || request.optJSONArray("RESPONSE_PAYLOADS") == null) {
                code = 400;
            } else if (batchesSent.remove(context)) {
                payload.put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED");
            } else {
                String batch = context + "/" + java.util.UUID.randomUUID();
                batchesSent.add(batch);
                payload.put("EMV_PROTOCOL_STATE", "ISSUE_READER_COMMAND").put("EMV_COMMANDS", new JSONArray(softwareUpdate))
                        .put("CONVERSATION_CONTEXT", batch);
            }
            answer(ex, new JSONObject().put("statusCode", code).put("payload", payload).toString());
        } catch (JSONException e) {
            answer(ex, "{\"statusCode\":400,\"payload\":{\"error\":\"BAD_REQUEST\"}}");
        }
    }

    private static void decline(JSONObject payload, String reason) throws JSONException {
        payload.put("EMV_CONVERSATION_RESULT", "TRANSACTION_DECLINED").put("DECLINE_REASON", reason)
                .put("ERROR_MESSAGE_TITLE_TEXT_KEY", "payment_declined_title")
                .put("ERROR_MESSAGE_BODY_TEXT_KEY", "payment_declined_" + reason.toLowerCase());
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

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
