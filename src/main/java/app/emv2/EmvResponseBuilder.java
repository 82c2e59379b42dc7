/*
 * Fluent builder contract for the JSON response sent back after EMV card commands. Every setter
 * returns the builder so calls can chain, and build renders the gathered data as a string. The
 * nested factory is a singleton that creates EmvResponseBuilderImpl instances seeded with app,
 * device and location details.
 */
package app.emv2;

import core.DeviceInfo;
import app.diagnostics.AppInfo;
import app.diagnostics.Credentials;
import app.payment.ApplicationKey;
import app.payment.CardInfo;

import java.util.Currency;
import java.util.List;
import java.util.UUID;

public interface EmvResponseBuilder {

    /**
     * Shortcut so callers can write EmvResponseBuilder.FACTORY.create(...) instead of naming the
     * nested class.
     */
    public static final EmvResponseBuilder.EmvResponseBuilderFactory FACTORY = EmvResponseBuilderFactory.INSTANCE;

    EmvResponseBuilder setReaderIdentifier(String readerId);

    EmvResponseBuilder addReferences(CardInfo cardInfo);

    String build();

    EmvResponseBuilder setProtocolState(String protocolState);

    EmvResponseBuilder setLocalUuid(UUID uuid);

    EmvResponseBuilder setResponsePayloads(List<byte[]> responses);

    EmvResponseBuilder setConversationContext(String conversationContext);

    EmvResponseBuilder setAmount(long amount);

    EmvResponseBuilder setDescriptorsResponse(List<byte[]> descriptors);

    EmvResponseBuilder setCurrency(Currency currency);

    EmvResponseBuilder setGratuityAmount(long gratuityAmount);

    EmvResponseBuilder setInstallmentsAndAccountType(int installmentsNumber, ApplicationKey applicationKey);

    public static final class EmvResponseBuilderFactory {
        public static final EmvResponseBuilderFactory INSTANCE = new EmvResponseBuilderFactory();

        /**
         * Private, so INSTANCE is the only factory.
         */
        private EmvResponseBuilderFactory() {
        }

        public final EmvResponseBuilder create(AppInfo appInfo, DeviceInfo deviceInfo, Credentials location) {
            return new EmvResponseBuilderImpl(appInfo, deviceInfo, location);
        }
    }
}
