/*
 * Fluent contract for a signature request body. It covers the reader identifier, EMV protocol
 * state, local UUID, card references, the signature points and a signature-skipped flag, and
 * build() finishes it. FACTORY.create returns a new SignatureRequestJson on each call.
 */
package app.emv2;

import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;
import app.payment.CardInfo;
import app.payment.ProcessingTable;
import core.DeviceInfo;

import java.util.UUID;

public interface SignatureRequestBuilder {

    public static final Factory FACTORY = Factory.INSTANCE;

    SignatureRequestBuilder withReaderIdentifier(String str);

    SignatureRequestBuilder addReferences(CardInfo payload);

    String build();

    SignatureRequestBuilder withEmvProtocolState(String str);

    SignatureRequestBuilder withLocalUuid(UUID uuid);

    SignatureRequestBuilder withSignaturePoints(ProcessingTable data);

    SignatureRequestBuilder withSignatureSkipped();

    final class Factory {

        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public final SignatureRequestBuilder create(AppInfo appInfo, DeviceInfo deviceInfo, Credentials credentials) {
            return new SignatureRequestJson(appInfo, deviceInfo, credentials);
        }
    }
}
