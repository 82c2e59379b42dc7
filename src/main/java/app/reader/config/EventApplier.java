/*
 * Kotlin single-argument function that folds one card reader state into the reporter's
 * configuration state. Waiting states go to ReaderTracker.onReaderEvent and active states go to
 * onFinished; any other state returns the input unchanged.
 */
package app.reader.config;

import app.cardreader.ReaderState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EventApplier extends Lambda<ReaderConfigurationReporter.ReaderState> implements Function1<ReaderConfigurationReporter.ReaderState, ReaderConfigurationReporter.ReaderState> {
    public final ReaderState readerState;
    public final ReaderConfigurationReporter.ReaderTracker tracker;

    public EventApplier(app.cardreader.ReaderState readerState, ReaderConfigurationReporter.ReaderTracker tracker) {
        // Arity 1 tells the Kotlin runtime that this lambda takes one argument.
        super(1);
        this.readerState = readerState;
        this.tracker = tracker;
    }

    @Override
    public final ReaderConfigurationReporter.ReaderState invoke(ReaderConfigurationReporter.ReaderState state) {
        app.cardreader.ReaderState readerState = this.readerState;

        // Waiting is tested before Active, so a state that is both goes through onReaderEvent.
        if (readerState instanceof app.cardreader.ReaderState.Waiting)
            state = tracker.onReaderEvent(state, (app.cardreader.ReaderState.Waiting) readerState);
        else if (readerState instanceof app.cardreader.ReaderState.Active)
            state = tracker.onFinished(state, (app.cardreader.ReaderState.Active) readerState);

        return state;
    }
}
