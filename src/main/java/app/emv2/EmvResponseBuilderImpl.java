/*
 * Builds an EMV response in two org.json objects. The payload object is seeded with app, device
 * and location data and takes the top-level fields, while the references object collects per-card
 * identifiers, the local UUID and the gratuity. build nests references under REFERENCES and
 * serializes the payload, so the setters may be called in any order before it. JSON exceptions
 * from the setters are rethrown unchecked through sneakyThrow.
 */
package app.emv2;

import core.DeviceInfo;
import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;
import app.network.JsonBuilderKt;
import app.payment.ApplicationKey;
import app.payment.CardInfo;
import kotlin.collections.ArraysKt;

import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public final class EmvResponseBuilderImpl implements EmvResponseBuilder {
    private final JSONObject payload;
    private final JSONObject references;

    public EmvResponseBuilderImpl(AppInfo appInfo, DeviceInfo deviceInfo, Credentials location) {
        JSONObject devObj = new JSONObject();
        JsonBuilderKt.putAppInfo(devObj, appInfo);
        JsonBuilderKt.putDeviceInfo(devObj, deviceInfo);
        JsonBuilderKt.putLocation(devObj, location);
        this.payload = devObj;
        this.references = new JSONObject();
    }

    @Override
    public EmvResponseBuilder setReaderIdentifier(String readerId) {
        try {
            // In org.json, put with a null value removes the key, so a null reader id leaves
            // READER_IDENTIFIER absent.
            this.payload.put("READER_IDENTIFIER", readerId);
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public EmvResponseBuilder addReferences(CardInfo ref) {
        // CardInfo writes its own keys into the shared references object, alongside localUUID and
        // gratuityAmount.
        ref.writeReferences(this.references);
        return this;
    }

    @Override
    public String build() {
        try {
            // build may be called more than once; each call puts the current references object and
            // renders the whole payload again.
            this.payload.put("REFERENCES", this.references);
            return this.payload.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public EmvResponseBuilder setProtocolState(String protocolState) {
        try {
            // putOpt skips a null state, leaving EMV_PROTOCOL_STATE out of the output.
            this.payload.putOpt("EMV_PROTOCOL_STATE", protocolState);
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public EmvResponseBuilder setLocalUuid(UUID localUuid) {
        try {
            this.references.put("localUUID", localUuid.toString());
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public EmvResponseBuilder setResponsePayloads(List<byte[]> responses) {
        JsonBuilderKt.putByteArrays(this.payload, "RESPONSE_PAYLOADS", responses);
        return this;
    }

    @Override
    public EmvResponseBuilder setConversationContext(String conversationContext) {
        try {
            this.payload.put("CONVERSATION_CONTEXT", conversationContext);
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public EmvResponseBuilder setAmount(long epscAmount) {
        try {
            // The long is boxed and never null, so putOpt always writes it, even when it is zero.
            this.payload.putOpt("AMOUNT", epscAmount);
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public EmvResponseBuilder setDescriptorsResponse(List<byte[]> descriptors) {
        // All descriptors are concatenated into one byte array
        byte[] descriptorsBytes = new byte[0];
        Iterator<byte[]> iterator = descriptors.iterator();
        while (iterator.hasNext()) {
            // Each step copies into a new array: descriptors of 2 and 3 bytes give one 5-byte
            // array, and an empty list writes a zero-length one.
            descriptorsBytes = ArraysKt.plus(descriptorsBytes, iterator.next());
        }
        JsonBuilderKt.putBytes(this.payload, "DESCRIPTORS_RESPONSE", descriptorsBytes);
        return this;
    }

    @Override
    public EmvResponseBuilder setCurrency(Currency currency) {
        try {
            // Writes the ISO 4217 code, for example USD for the US dollar.
            this.payload.putOpt("currency", currency.getCurrencyCode());
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public EmvResponseBuilder setGratuityAmount(long gratuityAmount) {
        try {
            this.references.putOpt("gratuityAmount", gratuityAmount);
            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public EmvResponseBuilder setInstallmentsAndAccountType(int installmentsNumber, ApplicationKey accountType) {
        try {
            // Only counts above one are sent, so 0 or 1 installments leave NR_INSTALLMENTS absent.
            if (installmentsNumber > 1) {
                this.payload.putOpt("NR_INSTALLMENTS", installmentsNumber);
            }

            // Maps by enum declaration order, ordinal 0 to DEBIT and 1 to CREDIT. Any other
            // constant writes no ACCOUNT_TYPE, and reordering the enum changes the mapping.
            int ordinal = accountType.ordinal();
            if (ordinal == 0) {
                this.payload.put("ACCOUNT_TYPE", "DEBIT");
            } else if (ordinal == 1) {
                this.payload.put("ACCOUNT_TYPE", "CREDIT");
            }

            return this;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable passes through unchanged. The
        // RuntimeException return type only lets callers write throw so that their branch ends.
        throw (T) thrown;
    }
}
