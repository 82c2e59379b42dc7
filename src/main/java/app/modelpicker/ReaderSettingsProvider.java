/*
 * Supplies one shared Logger tagged "ReaderSettings". Kotlin's lazy creates it on the first
 * getReaderSettings call and reuses it afterwards.
 */
package app.modelpicker;

import logging.Logger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReaderSettingsProvider {

    private static final Lazy settingsLazy = LazyKt.lazy(ReaderSettingsInitializer.INSTANCE);

    public static final class ReaderSettingsInitializer extends Lambda<Logger> implements Function0<Logger> {

        public static final ReaderSettingsInitializer INSTANCE = new ReaderSettingsInitializer();

        public ReaderSettingsInitializer() {
            super(0);
        }

        @Override
        public final Logger invoke() {
            return Logger.Companion.create("ReaderSettings");
        }
    }

    public ReaderSettingsProvider() {
    }

    /**
     * The companion argument only attaches this function to Logger.Companion. The result always
     * comes from settingsLazy, whose default lazy mode synchronizes the first creation.
     */
    public static final Logger getReaderSettings(Logger.Companion companion) {
        Lazy lazy = settingsLazy;
        return (Logger) lazy.getValue();
    }
}
