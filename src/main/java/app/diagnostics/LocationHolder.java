/*
 * Holds one Logger named "Location" for the whole process, created lazily on the first getLocation
 * call. The Logger.Companion argument is not read, so every caller gets that same instance.
 */
package app.diagnostics;

import logging.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class LocationHolder {
    private static final Lazy<Logger> locationLazy = LazyKt.lazy(new Function0<Logger>() {
        @Override
        public final Logger invoke() {
            return Logger.Companion.create("Location");
        }
    });

    public static final Logger getLocation(Logger.Companion loggerKey) {
        return locationLazy.getValue();
    }
}
