/*
 * Static helpers that read optional JSON fields and turn an ApiResponse into typed results. Each
 * fetch method pairs response.parsePayload with one parser from this package, and parser failures
 * surface as IOException. copyWithReaderIdentifier rebuilds a PaymentSessionDetails field by field
 * with one value replaced.
 */
package app.emv2;

import app.network.ApiResponse;
import app.payment.PaymentSessionDetails;
import payment.transaction.RefundItem;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * Returns null rather than throwing when the key is missing or does not hold an array.
     */
    public static final JSONArray getArray(JSONObject object, String key) {
        return optArrayOrNull(object, key);
    }

    /**
     * Returns null when the key is missing.
     */
    public static final String getString(JSONObject object, String key) {
        return optStringOrNull(object, key);
    }

    private static final JSONArray optArrayOrNull(JSONObject object, String name) {
        return object.optJSONArray(name);
    }

    private static final String optStringOrNull(JSONObject object, String name) {
        return object.optString(name, null);
    }

    /**
     * refundAmount becomes the RefundItem's first amount, and the payload's AMOUNT, made positive,
     * becomes the second.
     */
    public static final RefundItem fetchRefund(ApiResponse response, long refundAmount) throws IOException {
        return response.parsePayload(new PaymentParser(refundAmount));
    }

    /**
     * Fails with IOException when CARD_PAYMENT_UUID is absent.
     */
    public static final CardPaymentId fetchCardPaymentId(ApiResponse response) throws IOException {
        return response.parsePayload(new CardPaymentIdParser());
    }

    public static final PaymentSessionDetails fetchTransactionStatus(ApiResponse response) throws IOException {
        return response.parsePayload(new PaymentSessionDetailsParser());
    }

    public static final EmvCommandRequest fetchBalance(ApiResponse response) throws IOException {
        return response.parsePayload(new EmvCommandRequestParser());
    }

    public static final EmvErrorResult fetchSettings(ApiResponse response) throws IOException {
        return response.parsePayload(new EmvErrorResultParser());
    }

    public static final EmvProtocolStatus fetchAccount(ApiResponse response) throws IOException {
        return response.parsePayload(new EmvStatusParser());
    }

    /**
     * Copy with readerIdentifier replaced. Two booleans are forced to false and the signature set to
     * null rather than copied from details.
     */
    public static final PaymentSessionDetails copyWithReaderIdentifier(PaymentSessionDetails details, String readerIdentifier) {
        return new PaymentSessionDetails(details.getPaymentSessionToken(), details.getMerchantReference(), details.getCreatedAt(), details.isSandbox(), false, false, details.getTerminalId(), details.getMerchantId(), details.getOperatorId(), details.getSellerName(), details.getSellerAddress(), details.getStatementDescriptor(), details.getNote(), details.getCurrencyCode(), details.getExtras(), details.getReceiptNote(), details.getLocale(), details.getRegion(), details.getCustomerName(), details.getCustomerEmail(), readerIdentifier, details.getStatus(), details.getExpiresAt(), details.getCancelReason(), details.getAmount(), details.getCount(), details.getStatusMessage(), details.getPaymentNote(), null, details.getCardInfo(), 268435504, null);
    }
}
