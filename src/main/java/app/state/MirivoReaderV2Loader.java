/*
 * Produces a Logger through Logger.Companion.create with its own fixed tag on every invoke.
 * MirivoReaderV2Transport wraps the shared INSTANCE so it runs only once.
 */
package app.state;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;

/**
 * Initializer run once by the Lazy in MirivoReaderV2Transport.
 */
public final class MirivoReaderV2Loader extends Lambda<Logger> implements Function0<Logger> {
    public static final MirivoReaderV2Loader INSTANCE = new MirivoReaderV2Loader();
    public MirivoReaderV2Loader() { super(0); }
    @Override
    public final Logger invoke() {
        return Logger.Companion.create("DatecsReaderV2");
    }
}
