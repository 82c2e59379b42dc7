/*
 * Assembles the refund request JSON. The constructor seeds app, device and location info through
 * JsonBuilderKt, and the setters write top-level keys. Card reference data goes into a separate
 * object, which build() nests under REFERENCES before serialising. JSONExceptions are rethrown
 * unchecked.
 */
package app.emv2;

import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;
import app.network.JsonBuilderKt;
import app.payment.CardInfo;
import core.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class RefundRequestJson implements RefundRequestBuilder {

    private final JSONObject payload;

    private final JSONObject references;

    public RefundRequestJson(AppInfo appInfo, DeviceInfo deviceInfo, Credentials credentials) {
        JSONObject object = new JSONObject();
        JsonBuilderKt.putAppInfo(object, appInfo);
        JsonBuilderKt.putDeviceInfo(object, deviceInfo);
        JsonBuilderKt.putLocation(object, credentials);
        this.payload = object;
        this.references = new JSONObject();
    }

    @Override
    public RefundRequestBuilder addReferences(CardInfo payload) {
        try {
            // writeTo can throw JSONException here, so the call is wrapped and the exception
            // rethrown unchecked.
            payload.writeTo(this.references);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        return this;
    }

    @Override
    public String build() {
        try {
            // REFERENCES is attached when build() runs, so it holds every reference added before
            // that call.
            this.payload.put("REFERENCES", this.references);
            return this.payload.toString();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public RefundRequestBuilder withRefundAmount(long amount) {
        try {
            // put is used rather than putOpt, so the amount is always written and replaces any
            // earlier value.
            this.payload.put("REFUND_AMOUNT", amount);
            return this;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public RefundRequestBuilder withCardPaymentUuid(String uuid) {
        try {
            // put with a null uuid removes the key instead of storing null.
            this.payload.put("CARD_PAYMENT_UUID", uuid);
            return this;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked JSON errors without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
