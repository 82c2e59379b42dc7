/*
 * Accepts intents through dispatch and exposes state through an observable.
 */
package ui.mvi;

import app.state2.ObservableState;

public interface IntentProcessor<STATE, INTENT> {
    void dispatch(INTENT intent);

    ObservableState<STATE> getState();
}
