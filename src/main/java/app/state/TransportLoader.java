package app.state;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;

/**
 * Builds the logger for ReaderUuids from the MirivoReaderV2Transport logger. It runs once, on
 * first use.
 */
public final class TransportLoader extends Lambda<Logger> implements Function0<Logger> {
    public static final TransportLoader INSTANCE = new TransportLoader();
    public TransportLoader() { super(0); }
    @Override public final Logger invoke() {
        return MirivoReaderV2Transport.getTransport(Logger.Companion).withTag("Transport");
    }
}
