/*
 * Supplies one shared Logger tagged "PresentCardFragment". The lazy holder creates it on the first
 * request and reuses it afterwards. The loggerKey argument is accepted but never read, so every
 * caller gets the same instance.
 */
package app.ui;

import logging.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PresentCardFragmentProvider {
    /**
     * LazyKt.lazy uses synchronized initialization by default, so concurrent first calls still
     * create a single Logger.
     */
    private static final Lazy<Logger> presentCardLazy = LazyKt.lazy(PresentCardFragmentFactory.INSTANCE);

    public static final Logger getPresentCardFragment(Logger.Companion loggerKey) {
        return loadPresentCardFragment(loggerKey);
    }

    private static final Logger loadPresentCardFragment(Logger.Companion loggerKey) {
        return presentCardLazy.getValue();
    }

    public static final class PresentCardFragmentFactory extends Lambda<Logger> implements Function0<Logger> {
        public static final PresentCardFragmentFactory INSTANCE = new PresentCardFragmentFactory();

        public PresentCardFragmentFactory() {
            super(0);
        }

        @Override
        public final Logger invoke() {
            return Logger.Companion.create("PresentCardFragment");
        }
    }
}
