/*
 * Supplies the logger that SignatureCollectors builds lazily: the transaction logger tagged
 * ReaderSignatureCollector. Its single INSTANCE is what the lazy holder invokes.
 */
package app.payment;

import logging.Logger;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SignatureCollectorFactory extends Lambda<Logger> implements Function0<Logger> {
    public static final SignatureCollectorFactory INSTANCE = new SignatureCollectorFactory();

    public SignatureCollectorFactory() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        Logger logger = TransactionLogger.getLogger(Logger.Companion);
        return logger.withTag("ReaderSignatureCollector");
    }
}
