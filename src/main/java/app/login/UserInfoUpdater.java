package app.login;

import functions.Function1;

import internal.Intrinsics;
import internal.Lambda;

import app.auth.model.UserConfig;

/**
 * State update applied when new user info arrives.
 */
public final class UserInfoUpdater extends Lambda<PermissionsPresenter.PresenterEvent> implements Function1<PermissionsPresenter.PresenterEvent, PermissionsPresenter.PresenterEvent> {
    private final LoginPresenter presenter;
    private final UserConfig userConfig;


    @Override
    public final PermissionsPresenter.PresenterEvent invoke(PermissionsPresenter.PresenterEvent state) {
        // getSessionInfo() must not return null, because toUserInfo reads from it straight away.
        final PermissionsPresenter.ViewData viewData = LoginPresenter.mapUserInfo(this.presenter, this.userConfig.getSessionInfo());
        // Returns the same state object when a ShowDialog with equal view data is already shown.
        // Any other state, or changed data, becomes a new ShowDialog.
        return !(state instanceof PermissionsPresenter.PresenterEvent.ShowDialog) ? new PermissionsPresenter.PresenterEvent.ShowDialog(viewData) : (!Intrinsics.areEqual(((PermissionsPresenter.PresenterEvent.ShowDialog)state).getValue(), viewData) ? new PermissionsPresenter.PresenterEvent.ShowDialog(viewData) : state);
    }

    public UserInfoUpdater(LoginPresenter presenter, UserConfig userConfig) {
        super(1);
        this.presenter = presenter;
        this.userConfig = userConfig;
    }
}
