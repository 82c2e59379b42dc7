/*
 * Parses a refund response into a RefundItem. It pairs the amount given at construction with the
 * absolute AMOUNT from the payload, plus the card payment UUID, card type and masked PAN.
 */
package app.emv2;

import app.network.ApiResponse;
import payment.transaction.RefundItem;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentParser implements ApiResponse.PayloadParser<RefundItem> {

    private final long amount;

    public PaymentParser(long oldAmount) {
        this.amount = oldAmount;
    }

    @Override
    public RefundItem parse(JSONObject data) throws IOException {
        try {
            long oldAmount = this.amount;
            // getLong throws JSONException when AMOUNT is missing or not numeric, which becomes an
            // IOException. Math.abs turns, for example, -1500 into 1500.
            long payment = Math.abs(data.getLong("AMOUNT"));
            // A missing UUID is also fatal, while card type and masked PAN may be null.
            String uuid = data.optString("CARD_PAYMENT_UUID", null);
            if (uuid != null) {
                return new RefundItem(oldAmount, payment, uuid, data.optString("CARD_TYPE", null), data.optString("MASKED_PAN", null));
            }
            throw new IOException("AMOUNT field is missed or null");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
