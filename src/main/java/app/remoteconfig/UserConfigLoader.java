package app.remoteconfig;

import com.zalsavel.android.core.data.result.Result;

import app.auth.model.UserConfig;

/** Loads the signed-in user's config. */
public interface UserConfigLoader {
    Result<UserConfig, Throwable> load(UserConfigRequest request);

}
