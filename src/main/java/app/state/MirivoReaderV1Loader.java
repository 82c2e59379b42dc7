/*
 * Produces a Logger through Logger.Companion.create with a fixed tag each time invoke runs. Any
 * caching is left to whoever holds the shared INSTANCE.
 */
package app.state;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;

/**
 * Initializer run once by the Lazy in MirivoReaderV1Transport.
 */
public final class MirivoReaderV1Loader extends Lambda<Logger> implements Function0<Logger> {
    public static final MirivoReaderV1Loader INSTANCE = new MirivoReaderV1Loader();
    public MirivoReaderV1Loader() { super(0); }
    @Override
    public final Logger invoke() {
        return Logger.Companion.create("DatecsReaderV1");
    }
}
