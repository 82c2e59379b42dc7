/*
 * Builds the authorization request as a JSONObject. The constructor seeds app, location and device
 * info, and the with-methods add top-level fields. Reference data collects in a separate object,
 * which build() nests under REFERENCES before serialising. Checked JSONExceptions are rethrown
 * unchecked through sneakyThrow.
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

public final class AuthRequestJson implements AuthRequestBuilder {

    private final JSONObject payload;

    private final JSONObject references;

    public AuthRequestJson(AppInfo appInfo, DeviceInfo deviceInfo, Credentials credentials) {
        JSONObject object = new JSONObject();
        JsonBuilderKt.appInfo(object, appInfo);
        JsonBuilderKt.location(object, credentials);
        JsonBuilderKt.deviceInfo(object, deviceInfo);
        this.payload = object;
        this.references = new JSONObject();
    }


    @Override
    public AuthRequestBuilder withReaderIdentifier(String reader) {
        try {
            // putOpt skips the key when reader is null, leaving any earlier value in place.
            this.payload.putOpt("READER_IDENTIFIER", reader);
            return this;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public AuthRequestBuilder addReferences(CardInfo payload) {
        // Card reference data is written into the separate references object, not the top level.
        payload.writeReferences(this.references);
        return this;
    }

    @Override
    public String build() {
        try {
            // REFERENCES is attached at build time, so references added after an earlier build()
            // appear in the next result.
            this.payload.put("REFERENCES", this.references);
            return this.payload.toString();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public AuthRequestBuilder withLocalUuid(UUID uuid) {
        try {
            // localUUID goes into the references object and appears only after build() nests it.
            this.references.put("localUUID", uuid.toString());
            return this;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public AuthRequestBuilder withReversalReason(String reason) {
        try {
            // As with the reader identifier, a null reason adds nothing.
            this.payload.putOpt("REVERSAL_REASON", reason);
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
