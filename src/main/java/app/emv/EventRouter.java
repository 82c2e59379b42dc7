/*
 * Sends one observed reader state to the ReaderUpdateSession handler that matches its update-state
 * subtype, then returns the auth state unchanged. The session's reader observer wraps each new
 * state in an instance and applies it through the session's MutableState. Handlers therefore see
 * the auth state current at that moment but never change it.
 */
package app.emv;

import app.cardreader.ReaderState;
import app.emv.ReaderUpdater.ReaderUpdateSession;
import app.emv.ReaderUpdater.ReaderUpdateSession.AuthState;
import app.state.TerminalState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EventRouter extends Lambda<AuthState> implements Function1<AuthState, AuthState> {

    public final ReaderState event;
    public final ReaderUpdateSession session;

    public EventRouter(ReaderState event, ReaderUpdateSession session) {
        super(1);
        this.event = event;
        this.session = session;
    }

    @Override
    public final AuthState invoke(AuthState authState) {
        ReaderState readerEvent = event;
        // Only the dispatch and rebooting handlers receive the auth state, because they decide
        // whether a backend request may be sent.
        if (readerEvent instanceof TerminalState.BaseState.UpdateStartedState) {
            session.handleDispatch(authState, (TerminalState.BaseState.UpdateStartedState) readerEvent);
        } else if (readerEvent instanceof TerminalState.BaseState.UpdateBatchState) {
            session.handleStatus((TerminalState.BaseState.UpdateBatchState) readerEvent);
        } else if (readerEvent instanceof TerminalState.BaseState.UpdateRebootingState) {
            session.handleInProgress(authState, (TerminalState.BaseState.UpdateRebootingState) readerEvent);
        } else if (readerEvent instanceof TerminalState.BaseState.UpdateApplyingState) {
            session.requestReboot((TerminalState.BaseState.UpdateApplyingState) readerEvent);
        } else if (readerEvent instanceof TerminalState.BaseState.UpdateFailedState) {
            session.retryFailed((TerminalState.BaseState.UpdateFailedState) readerEvent);
        }
        // A state that is none of the five update states is ignored, and in every case the auth
        // state comes back as is.
        return authState;
    }
}
