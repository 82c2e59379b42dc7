package task;

import app.auth.model.AuthData;

import com.zalsavel.android.auth.tasks.OAuthState;

/** A finished web sign-in: the task it answers and the auth data it brought. */
public final class OAuthParams {
    private final OAuthState taskInfo;
    private final AuthData tokens;

    public OAuthParams(OAuthState taskInfo, AuthData tokens) {
        this.taskInfo = taskInfo;
        this.tokens = tokens;
    }

    public OAuthState getTaskInfo() {
        return taskInfo;
    }

    public AuthData getTokens() {
        return tokens;
    }
}
