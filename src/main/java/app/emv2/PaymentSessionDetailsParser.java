package app.emv2;

import app.network.ApiResponse;
import app.payment.PaymentExtras;
import app.payment.PaymentSessionDetails;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card backend's payment session status (JsonUtils.fetchTransactionStatus): one key per
 * PaymentSessionDetails field, under the field's name, but readerIdentifier, the card payment's uuid,
 * under CARD_PAYMENT_UUID (where JsonUtils.copyWithReaderIdentifier puts the signature reply's).
 * paymentSessionToken, createdAt and amount are required; extras is an object of strings whose
 * "reference" names the payment.
 */
public final class PaymentSessionDetailsParser implements ApiResponse.PayloadParser<PaymentSessionDetails> {
    @Override
    public PaymentSessionDetails parse(JSONObject data) throws IOException {
        try {
            PaymentExtras extras = null;
            JSONObject extrasJson = data.optJSONObject("extras");
            if (extrasJson != null) {
                PaymentExtras.Builder builder = new PaymentExtras.Builder(extrasJson.optString("reference", null));
                for (Iterator<String> keys = extrasJson.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("reference")) builder.put(key, extrasJson.getString(key));
                }
                extras = builder.build();
            }
            Long expiresAt = data.has("expiresAt") && !data.isNull("expiresAt") ? data.getLong("expiresAt") : null;
            return new PaymentSessionDetails(data.getString("paymentSessionToken"), str(data, "merchantReference"), data.getLong("createdAt"), data.optBoolean("sandbox"), data.optBoolean("pinVerified"), data.optBoolean("signatureVerified"), str(data, "terminalId"), str(data, "merchantId"), str(data, "operatorId"), str(data, "sellerName"), str(data, "sellerAddress"), str(data, "statementDescriptor"), str(data, "note"), str(data, "currencyCode"), extras, str(data, "receiptNote"), str(data, "locale"), str(data, "region"), str(data, "customerName"), str(data, "customerEmail"), str(data, "CARD_PAYMENT_UUID"), str(data, "status"), expiresAt, str(data, "cancelReason"), data.getLong("amount"), data.optInt("count"), str(data, "statusMessage"), str(data, "paymentNote"), str(data, "signature"), str(data, "cardInfo"));
        } catch (JSONException e) {
            throw new IOException("Syntax error", e);
        }
    }

    private static String str(JSONObject data, String key) {
        return data.isNull(key) ? null : data.optString(key, null);
    }
}
