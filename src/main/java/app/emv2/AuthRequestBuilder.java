/*
 * Fluent contract for building an authorization request body as a JSON string. Callers get an
 * instance from FACTORY.create, chain the with and add calls, and finish with build().
 */
package app.emv2;

import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;
import app.payment.CardInfo;
import core.DeviceInfo;

import java.util.UUID;

public interface AuthRequestBuilder {

    public static final Factory FACTORY = Factory.INSTANCE;

    AuthRequestBuilder withReaderIdentifier(String str);

    AuthRequestBuilder addReferences(CardInfo payload);

    String build();

    AuthRequestBuilder withLocalUuid(UUID uuid);

    AuthRequestBuilder withReversalReason(String str);

    final class Factory {

        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        /**
         * Returns a new AuthRequestJson on every call, so each request starts from fresh JSON
         * objects.
         */
        public final AuthRequestBuilder create(AppInfo appInfo, DeviceInfo deviceInfo, Credentials credentials) {
            return new AuthRequestJson(appInfo, deviceInfo, credentials);
        }
    }
}
