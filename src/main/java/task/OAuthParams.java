package task;

import app.auth.model.AuthData;

/** A finished web sign-in: the task it answers and the auth data it brought. */
public final class OAuthParams {
    private final TaskInfo taskInfo;
    private final AuthData tokens;

    public OAuthParams(TaskInfo taskInfo, AuthData tokens) {
        this.taskInfo = taskInfo;
        this.tokens = tokens;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public AuthData getTokens() {
        return tokens;
    }
}
