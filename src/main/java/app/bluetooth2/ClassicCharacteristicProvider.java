/*
 * Holds one logger, built by ClassicCharacteristicFactory on first use.
 */
package app.bluetooth2;

import logging.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ClassicCharacteristicProvider {
    private static final Lazy CLASSIC_LOGGER =
            LazyKt.lazy(ClassicCharacteristicFactory.INSTANCE);

    /**
     * Every call returns the one cached logger, whatever key is passed.
     */
    public static Logger getClassicCharacteristic(Logger.Companion loggerKey) {
        return (Logger) CLASSIC_LOGGER.getValue();
    }
}
