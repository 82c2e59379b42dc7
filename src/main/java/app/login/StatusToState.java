package app.login;

import app.core.AuthEvent;
import functions.Function1;
import internal.Lambda;

/**
 * Maps one auth status event to the next presenter state, for use with MutableState.update.
 */
public final class StatusToState extends Lambda<PermissionsPresenter.PresenterEvent> implements Function1<PermissionsPresenter.PresenterEvent, PermissionsPresenter.PresenterEvent> {
    private final AuthEvent event;

    // Other events keep the current state.
    @Override
    public final PermissionsPresenter.PresenterEvent invoke(PermissionsPresenter.PresenterEvent current) {
        PermissionsPresenter.PresenterEvent next = current;
        // A null event throws NullPointerException here, as any switch on a null enum does.
        switch (this.event) {
            case INITIALIZING:
                next = PermissionsPresenter.PresenterEvent.Dismiss.INSTANCE;
                break;
            case LOGGED_OUT:
            // Logging out and logged out both map to LoggedOut.
            case LOGGING_OUT:
                next = PermissionsPresenter.PresenterEvent.LoggedOut.INSTANCE;
                break;
            case LOGGING_IN:
                next = PermissionsPresenter.PresenterEvent.LoggingIn.INSTANCE;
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
