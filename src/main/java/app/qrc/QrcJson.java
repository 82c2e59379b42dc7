/*
 * Encodes outgoing client messages to JSON and decodes incoming server text into Pedido values.
 * parseServerMessage reads the action, respondingTo and status fields and picks a Pedido by
 * status. For state-change and subscribe replies, it accepts them only when respondingTo names the
 * expected request. encodeClientMessage builds the SUBSCRIBE and PONG objects. Both methods pass
 * any exception through sneakyThrow, so JSON errors reach the caller unchanged and undeclared.
 */
package app.qrc;

import app.net.JsonOptions;

import org.json.JSONObject;

public final class QrcJson {

    // Maps server error codes to failure reasons.
    private static final QrcSocket.FailureReason toFailureReason(int code) {
        // Chosen by nested comparisons: 500 gives FailedToHandle, 1011 gives CaptureIssue and 1012
        // gives IllegalState. Any other code, say 42, gives Unknown(42).
        return code != 500 ? code != 1011 ? code != 1012 ? new QrcSocket.FailureReason.UnknownFailure(code) : QrcSocket.FailureReason.IllegalStateFailure.INSTANCE : QrcSocket.FailureReason.CaptureIssue.INSTANCE : QrcSocket.FailureReason.FailedToHandleFailure.INSTANCE;
    }

    // Returns null for messages that are not handled.
    public static final Pedido parseServerMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // The PING action is checked before status, so a ping returns Ping even if it also
            // carries a status.
            if (kotlin.jvm.internal.Intrinsics.areEqual(JsonOptions.optStringOrNull(json, "action"), "PING")) {
                return Pedido.Ping.INSTANCE;
            }
            String respondingTo = JsonOptions.optStringOrNull(json, "respondingTo");
            String status = JsonOptions.optStringOrNull(json, "status");
            if (status != null) {
                Pedido result = null;
                // The hash selects a candidate label and equals confirms it, so a string that
                // shares a hash with a label but differs from it falls through to null.
                // State-change statuses also require respondingTo to be STATE_CHANGE; for example,
                // SCANNED answering anything else yields null.
                switch (status.hashCode()) {
                    case -1666022960:
                        if (status.equals("SCANNED") && kotlin.jvm.internal.Intrinsics.areEqual(respondingTo, "STATE_CHANGE")) {
                            result = Pedido.Scanned.INSTANCE;
                            break;
                        }
                        break;
                    case -1466757626:
                        // TIMED_OUT, FAILED and ERROR are accepted whatever respondingTo holds.
                        // TIMED_OUT and FAILED read payload with optJSONObject, so a missing
                        // payload gives a null message rather than an exception.
                        if (status.equals("TIMED_OUT")) {
                            JSONObject payload = json.optJSONObject("payload");
                            result = new Pedido.Error(QrcSocket.FailureReason.TimeoutFailure.INSTANCE, payload != null ? payload.optString("message") : null);
                            break;
                        }
                        break;
                    case -1031784143:
                        if (status.equals("CANCELLED") && kotlin.jvm.internal.Intrinsics.areEqual(respondingTo, "STATE_CHANGE")) {
                            JSONObject payload = json.optJSONObject("payload");
                            result = new Pedido.Error(QrcSocket.FailureReason.CancelledFailure.INSTANCE, payload != null ? payload.optString("message") : null);
                            break;
                        }
                        break;
                    case 2524:
                        if (status.equals("OK") && kotlin.jvm.internal.Intrinsics.areEqual(respondingTo, "SUBSCRIBE")) {
                            // getJSONObject and getString throw when payload or qrcSessionUuid is
                            // absent, and that exception escapes through sneakyThrow rather than
                            // producing null.
                            result = new Pedido.Subscribed(json.getJSONObject("payload").getString("qrcSessionUuid"));
                            break;
                        }
                        break;
                    case 66247144:
                        if (status.equals("ERROR")) {
                            // The code is required here: a missing payload or code throws, even
                            // though the message lookup just below tolerates a missing payload.
                            int code = json.getJSONObject("payload").getInt("code");
                            JSONObject payload = json.optJSONObject("payload");
                            result = new Pedido.Error(toFailureReason(code), payload != null ? payload.optString("message") : null);
                            break;
                        }
                        break;
                    case 1383663147:
                        if (status.equals("COMPLETED") && kotlin.jvm.internal.Intrinsics.areEqual(respondingTo, "STATE_CHANGE")) {
                            result = new Pedido.Completed(json.getJSONObject("payload").getString("ack_url"));
                            break;
                        }
                        break;
                    case 1691835182:
                        if (status.equals("PROCESSED") && kotlin.jvm.internal.Intrinsics.areEqual(respondingTo, "STATE_CHANGE")) {
                            result = Pedido.Processed.INSTANCE;
                            break;
                        }
                        break;
                    case 1982485311:
                        // CONFIRMED maps to the same Scanned singleton as SCANNED, so callers
                        // cannot tell the two apart.
                        if (status.equals("CONFIRMED") && kotlin.jvm.internal.Intrinsics.areEqual(respondingTo, "STATE_CHANGE")) {
                            result = Pedido.Scanned.INSTANCE;
                            break;
                        }
                        break;
                    case 2066319421:
                        if (status.equals("FAILED")) {
                            JSONObject payload = json.optJSONObject("payload");
                            result = new Pedido.Error(QrcSocket.FailureReason.GenericFailure.INSTANCE, payload != null ? payload.optString("message") : null);
                            break;
                        }
                        break;
                }
                return result;
            }
            // A message that is neither a ping nor carries a status is unhandled.
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final JSONObject encodeClientMessage(GattEventListener clientMessage) {
        try {
            JSONObject json;
            if (clientMessage instanceof GattEventListener.Subscribe) {
                JSONObject message = new JSONObject();
                JSONObject payload = new JSONObject();
                // Produces {"action":"SUBSCRIBE","payload":{"qrcSessionUuid":<id>}}.
                payload.put("qrcSessionUuid", ((GattEventListener.Subscribe) clientMessage).getSessionUuid());
                message.put("action", "SUBSCRIBE");
                message.put("payload", payload);
                json = message;
            } else {
                if (!kotlin.jvm.internal.Intrinsics.areEqual(clientMessage, GattEventListener.Pong.INSTANCE)) {
                    // Pong is the only other accepted message; any other GattEventListener value
                    // throws.
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                JSONObject pong = new JSONObject();
                pong.put("action", "PONG");
                pong.put("respondingTo", "PING");
                json = pong;
            }
            return json;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased, so the
        // original throwable is rethrown as it is. The declared return type lets callers write
        // throw sneakyThrow(...) to end a method.
        throw (T) thrown;
    }
}
