/*
 * Keeps one logger for the V2 model in a Kotlin lazy holder; the logger is created on the first
 * get and reused afterwards.
 */
package app.state;

import logging.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MirivoV2Provider {
    private static final Lazy<Logger> bonder = LazyKt.lazy(MirivoV2Initializer.instance);

    public static final Logger get(Logger.Companion loggerKey) {
        // loggerKey is never read; every call returns the same lazily created logger.
        return bonder.getValue();
    }

    public static final class MirivoV2Initializer extends Lambda<Logger> implements Function0<Logger> {
        public static final MirivoV2Initializer instance = new MirivoV2Initializer();

        public MirivoV2Initializer() {
            super(0);
        }

        @Override
        public final Logger invoke() {
            // Runs at most once, when the lazy value is first requested.
            return Logger.Companion.create("DatecsV2Bonder");
        }
    }
}
