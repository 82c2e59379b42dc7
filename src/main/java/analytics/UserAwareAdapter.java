package analytics;

import app.auth.model.SessionInfo;
import app.auth.model.UserConfig;
import app.state2.ObservableState;
import app.state2.ValueListener;

/** An event adapter that knows the signed-in user (the latest user config), to stamp records with. */
abstract class UserAwareAdapter {
    private volatile UserConfig userConfig;

    UserAwareAdapter(ObservableState<UserConfig> userConfig) {
        userConfig.addObserver(new ValueListener<UserConfig>() {
            @Override
            public void onChanged(UserConfig value) {
                UserAwareAdapter.this.userConfig = value;
            }
        });
    }

    final SessionInfo user() {
        UserConfig config = userConfig;
        return config == null ? null : config.getUserInfo();
    }
}
