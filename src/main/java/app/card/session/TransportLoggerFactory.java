/*
 * Builds the transport's logger on demand. It obtains a logger through a static helper given the
 * Logger companion and tags it "Transport"; TransportLoggerProvider runs it lazily.
 */
package app.card.session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;

public final class TransportLoggerFactory extends Lambda<Logger> implements Function0<Logger> {
    public static final TransportLoggerFactory INSTANCE = new TransportLoggerFactory();

    public TransportLoggerFactory() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        return MirivoReaderHolder.getReader(Logger.Companion).withTag("Transport");
    }
}
