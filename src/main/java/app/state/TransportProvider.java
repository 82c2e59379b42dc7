/*
 * Supplies the standard Bluetooth Serial Port Profile UUID and a transport logger that is built
 * lazily once and then shared.
 */
package app.state;

import logging.Logger;
import java.util.UUID;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TransportProvider {
    /**
     * Standard SPP service UUID, the well-known identifier for RFCOMM serial-port connections.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Lazy<Logger> transport = LazyKt.lazy(TransportInitializer.instance);

    public static final UUID getSppUuid() {
        return SPP_UUID;
    }

    public static final Logger getTransport(Logger.Companion loggerKey) {
        // loggerKey is never read. The first call builds the logger through TransportInitializer,
        // and later calls return the same instance.
        return transport.getValue();
    }

    public static final class TransportInitializer extends Lambda<Logger> implements Function0<Logger> {
        public static final TransportInitializer instance = new TransportInitializer();

        public TransportInitializer() {
            super(0);
        }

        @Override
        public final Logger invoke() {
            // Builds a child named "Transport" under the logger from MirivoReaderV1Transport.
            return MirivoReaderV1Transport.getTransport(Logger.Companion).withTag("Transport");
        }
    }
}
