/*
 * Assembles the reversal request JSON. The constructor seeds app, location and device info, and
 * the reader identifier is a top-level key. Card references and localUUID collect in a separate
 * object, which build() nests under REFERENCES. JSONExceptions are rethrown unchecked through
 * sneakyThrow.
 */
package app.emv2;

import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;
import app.network.JsonBuilderKt;
import app.payment.CardInfo;
import core.DeviceInfo;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReversalRequestJson implements ReversalRequestBuilder {

    private final JSONObject payload;

    private final JSONObject references;

    public ReversalRequestJson(AppInfo appInfo, DeviceInfo deviceInfo, Credentials credentials) {
        JSONObject object = new JSONObject();
        JsonBuilderKt.appInfo(object, appInfo);
        JsonBuilderKt.location(object, credentials);
        JsonBuilderKt.deviceInfo(object, deviceInfo);
        this.payload = object;
        this.references = new JSONObject();
    }


    @Override
    public ReversalRequestBuilder withReaderIdentifier(String reader) {
        try {
            // putOpt leaves the key out when reader is null.
            this.payload.putOpt("READER_IDENTIFIER", reader);
            return this;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public ReversalRequestBuilder addReferences(CardInfo payload) {
        // Card data is written into the references object, which appears in the output only after
        // build().
        payload.writeReferences(this.references);
        return this;
    }

    @Override
    public String build() {
        try {
            // Attaching REFERENCES at build time picks up every reference added so far; calling
            // build() again attaches the same object again.
            this.payload.put("REFERENCES", this.references);
            return this.payload.toString();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public ReversalRequestBuilder withLocalUuid(UUID uuid) {
        try {
            // Stored inside references rather than at the top level of the payload.
            this.references.put("localUUID", uuid.toString());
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
