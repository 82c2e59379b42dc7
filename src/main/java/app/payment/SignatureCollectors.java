/*
 * Keeps one shared logger for the signature managers and maps a reader model to the backend path
 * for signature uploads.
 */
package app.payment;

import app.cardreader.MirivoModel;
import logging.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class SignatureCollectors {
    /**
     * Built by SignatureCollectorFactory on the first getCollector call and reused afterwards;
     * getCollector returns it whatever key is passed.
     */
    private static final Lazy<Logger> collector = LazyKt.lazy(SignatureCollectorFactory.INSTANCE);

    public static final Logger getCollector(Logger.Companion key) {
        return (Logger) collector.getValue();
    }

    /**
     * All three Mirivo models upload to the same path. Any other model throws AssertionError.
     */
    public static final String signaturePathForModel(MirivoModel model) {
        switch (model) {
            case MirivoV1:
            case MirivoV2:
            case MirivoTouchV1:
                return "mirivo/signature";
            default:
                throw new AssertionError(Intrinsics.stringPlus("Not supported model ", model));
        }
    }
}
