/*
 * Supplies the Logger named ReaderUpdater that ReaderUpdaterLog's lazy holder creates once. Each
 * session then derives a logger tagged with its reader through withTag.
 */
package app.emv;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;

public final class ReaderUpdaterLogFactory extends Lambda<Logger> implements Function0<Logger> {
    public static final ReaderUpdaterLogFactory INSTANCE = new ReaderUpdaterLogFactory();

    public ReaderUpdaterLogFactory() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        Logger.Companion logProvider = Logger.Companion;
        Logger log = logProvider.create("ReaderUpdater");
        return log;
    }
}
