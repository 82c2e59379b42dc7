/*
 * Creates the Logger named ReadersSettingsViewModel for ReadersSettingsProvider's lazy holder. It
 * switches the logger on with setEnabled(true) before returning it, so the shared logger starts
 * enabled.
 */
package app.settings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;

public final class ReadersSettingsFactory extends Lambda<Logger> implements Function0<Logger> {
    public static final ReadersSettingsFactory INSTANCE = new ReadersSettingsFactory();

    public ReadersSettingsFactory() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        Logger.Companion logProvider = Logger.Companion;
        Logger log = logProvider.create("ReadersSettingsViewModel");
        log.setEnabled(true);
        return log;
       
    }
}
