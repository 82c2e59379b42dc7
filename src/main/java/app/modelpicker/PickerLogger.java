/*
 * Supplies one shared Logger for the model picker. The lazy holder creates it on the first
 * getLogger call through LoggerFactory, with the tag "ReaderModelPicker", and every later call
 * returns that same instance.
 */
package app.modelpicker;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import logging.Logger;

public final class PickerLogger {
    private static final Lazy LOGGER;

    public static final Logger getLogger(Logger.Companion companion) {
        return (Logger) LOGGER.getValue();
    }

    public static final class LoggerFactory extends Lambda<Logger> implements Function0<Logger> {
        public static final LoggerFactory INSTANCE = new LoggerFactory();

        public LoggerFactory() {
            super(0);
        }

        @Override
        public final Logger invoke() {
            return Logger.Companion.create("ReaderModelPicker");
        }
    }

  static {
    LOGGER = LazyKt.lazy(LoggerFactory.INSTANCE);
  }
}
