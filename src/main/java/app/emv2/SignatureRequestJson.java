/*
 * Assembles the signature request JSON. The constructor seeds app, location and device info, and
 * the setters write top-level keys. localUUID and card references collect in a separate object,
 * which build() nests under REFERENCES. Signature points are converted from nested lists and pairs
 * into nested JSON arrays, and JSONExceptions are rethrown unchecked.
 */
package app.emv2;

import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;
import app.network.JsonBuilderKt;
import app.payment.CardInfo;
import app.payment.ProcessingTable;
import core.DeviceInfo;
import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SignatureRequestJson implements SignatureRequestBuilder {

    private final JSONObject payload;

    private final JSONObject references;

    public SignatureRequestJson(AppInfo appInfo, DeviceInfo deviceInfo, Credentials credentials) {
        JSONObject object = new JSONObject();
        JsonBuilderKt.appInfo(object, appInfo);
        JsonBuilderKt.location(object, credentials);
        JsonBuilderKt.deviceInfo(object, deviceInfo);
        this.payload = object;
        this.references = new JSONObject();
    }

    // Converts nested lists and pairs into nested JSON arrays.
    private final <T> JSONArray toJsonArray(List<? extends T> list) {
        JSONArray root = new JSONArray();
        for (Object item : list) {
            if (item instanceof List) {
                // Recursion handles nesting to any depth; for example, the row [(10, 20), (11,
                // 21)] becomes [[10,20],[11,21]].
                item = toJsonArray((List) item);
            } else if (item instanceof Pair) {
                // A Pair is first turned into a two-element list of its first and second values,
                // then into a JSON array.
                item = toJsonArray(TuplesKt.toList((Pair) item));
            }
            // Anything that is neither a list nor a pair, including numbers and null, is added as
            // it is.
            root.put(item);
        }
        return root;
    }

    @Override
    public SignatureRequestBuilder withReaderIdentifier(String reader) {
        try {
            // put is used here rather than putOpt, so a null reader removes the key instead of
            // being ignored.
            this.payload.put("READER_IDENTIFIER", reader);
            return this;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public SignatureRequestBuilder addReferences(CardInfo payload) {
        payload.writeReferences(this.references);
        return this;
    }

    @Override
    public SignatureRequestBuilder withEmvProtocolState(String state) {
        try {
            // putOpt leaves the key out when state is null.
            this.payload.putOpt("EMV_PROTOCOL_STATE", state);
            return this;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public SignatureRequestBuilder withLocalUuid(UUID uuid) {
        try {
            // Stored in references, so the value reaches the output only once build() nests that
            // object.
            this.references.put("localUUID", uuid.toString());
            return this;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public SignatureRequestBuilder withSignaturePoints(ProcessingTable data) {
        try {
            // Each row of the table is converted through toJsonArray, so pairs inside it become
            // two-element arrays.
            this.payload.putOpt("SIGNATURE_POINTS", toJsonArray(data.getRows()));
            return this;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public SignatureRequestBuilder withSignatureSkipped() {
        try {
            // The flag is only ever written as true.
            this.payload.put("SIGNATURE_SKIPPED", true);
            return this;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public String build() {
        try {
            // REFERENCES is attached at build time, so it includes every reference and localUUID
            // added before the call.
            this.payload.put("REFERENCES", this.references);
            return this.payload.toString();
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
