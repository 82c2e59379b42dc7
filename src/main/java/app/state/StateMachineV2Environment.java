package app.state;

import kotlin.Lazy;
import kotlin.LazyKt;
import logging.Logger;

/**
 * The V2 reader driver's root logger, created once on first use; StateMachine tags it with the
 * reader's name. The receiver argument is not read.
 */
public final class StateMachineV2Environment {
    private static final Lazy logger = LazyKt.lazy(() -> Logger.Companion.create("ReaderV2"));

    public static final Logger getTransport(Logger.Companion companion) {
        return (Logger) logger.getValue();
    }
}
