/*
 * Returns one shared Logger, built by ReadersSettingsFactory the first time getSettings is called
 * and reused afterwards.
 */
package app.settings;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

public final class ReadersSettingsProvider {
    private static final Lazy<Logger> settingsLazy = LazyKt.lazy(ReadersSettingsFactory.INSTANCE);

    public static final Logger getSettings(Logger.Companion key) {
        Logger value = settingsLazy.getValue();
        return value;
    }

 
}
