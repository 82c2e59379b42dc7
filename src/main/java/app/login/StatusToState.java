/*
 * State update that LoginPresenter's status listener applies to its MutableState for each
 * AuthEvent. It maps INITIALIZING, LOGGED_OUT and LOGGING_OUT to Dismiss and LOGGING_IN to
 * Continue. For example, a LOGGING_IN event turns a ShowDialog state into Continue, and a
 * LOGGED_OUT event then turns that into Dismiss.
 */
package app.login;

import app.core.AuthEvent;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StatusToState extends Lambda<LoginService.PresenterEvent> implements Function1<LoginService.PresenterEvent, LoginService.PresenterEvent> {
    private final AuthEvent event;

    // Other events keep the current state.
    @Override
    public final LoginService.PresenterEvent invoke(LoginService.PresenterEvent current) {
        LoginService.PresenterEvent next = current;
        // Switching on a null event throws NullPointerException, so the listener must not pass
        // null.
        switch (this.event) {
            case INITIALIZING:
                next = LoginService.PresenterEvent.Dismiss.INSTANCE;
                break;
            case LOGGED_OUT:
            case LOGGING_OUT:
                next = LoginService.PresenterEvent.Dismiss.INSTANCE;
                break;
            case LOGGING_IN:
                next = LoginService.PresenterEvent.Continue.INSTANCE;
                break;
            default:
                break;
        }
        return next;
    }

    public StatusToState(AuthEvent event) {
        super(1);
        this.event = event;
    }
}
