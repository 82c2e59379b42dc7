/*
 * State update that LoginPresenter's user listener applies for each non-null UserConfig: it maps
 * the config's user info to view data and shows that data in a dialog state.
 */
package app.login;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.auth.model.UserConfig;

public final class UserInfoUpdater extends Lambda<LoginService.PresenterEvent> implements Function1<LoginService.PresenterEvent, LoginService.PresenterEvent> {
    private final LoginPresenter presenter;
    private final UserConfig userConfig;


    @Override
    public final LoginService.PresenterEvent invoke(LoginService.PresenterEvent state) {
        // A new UserInfoImpl is built on every call, so the check below depends on its equals
        // rather than on identity.
        final LoginService.ViewData viewData = LoginPresenter.mapUserInfo(this.presenter, this.userConfig.getUserInfo());
        // Any non-dialog state becomes ShowDialog. A dialog already holding equal data is returned
        // as the same instance; otherwise a new ShowDialog replaces it.
        return !(state instanceof LoginService.PresenterEvent.ShowDialog) ? new LoginService.PresenterEvent.ShowDialog(viewData) : (!Intrinsics.areEqual(((LoginService.PresenterEvent.ShowDialog)state).getValue(), viewData) ? new LoginService.PresenterEvent.ShowDialog(viewData) : state);
    }

    public UserInfoUpdater(LoginPresenter presenter, UserConfig userConfig) {
        super(1);
        this.presenter = presenter;
        this.userConfig = userConfig;
    }
}
