/*
 * Fluent contract for a reversal request body: set the reader identifier and local UUID, add card
 * references, then call build() for the JSON string. FACTORY.create returns a new
 * ReversalRequestJson on each call, so builders are not shared between requests.
 */
package app.emv2;

import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;
import app.payment.CardInfo;
import core.DeviceInfo;

import java.util.UUID;

public interface ReversalRequestBuilder {

    public static final Factory FACTORY = Factory.INSTANCE;

    ReversalRequestBuilder withReaderIdentifier(String str);

    ReversalRequestBuilder addReferences(CardInfo payload);

    String build();

    ReversalRequestBuilder withLocalUuid(UUID uuid);

    final class Factory {

        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public final ReversalRequestBuilder create(AppInfo appInfo, DeviceInfo deviceInfo, Credentials credentials) {
            return new ReversalRequestJson(appInfo, deviceInfo, credentials);
        }
    }
}
