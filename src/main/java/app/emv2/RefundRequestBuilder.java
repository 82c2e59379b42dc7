/*
 * Fluent contract for a refund request body: set the refund amount and card payment UUID, add card
 * references, then call build() for the JSON string. FACTORY.create returns a fresh
 * RefundRequestJson each time.
 */
package app.emv2;

import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;
import app.payment.CardInfo;
import core.DeviceInfo;

public interface RefundRequestBuilder {

    public static final Factory FACTORY = Factory.INSTANCE;

    RefundRequestBuilder addReferences(CardInfo payload);

    String build();

    RefundRequestBuilder withRefundAmount(long amount);

    RefundRequestBuilder withCardPaymentUuid(String str);

    final class Factory {

        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public final RefundRequestBuilder create(AppInfo appInfo, DeviceInfo deviceInfo, Credentials credentials) {
            return new RefundRequestJson(appInfo, deviceInfo, credentials);
        }
    }
}
