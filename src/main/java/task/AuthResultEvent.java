package task;

import com.zalsavel.android.core.data.result.Result;

import app.auth.model.AuthData;
import app.core.AuthType;

/** How a sign-in or verification ended, and which activity started it. */
public final class AuthResultEvent {
    private final Result<? extends AuthData, ? extends Throwable> result;
    private final AuthType type;
    private final Class<?> callingActivity;

    public AuthResultEvent(Result<? extends AuthData, ? extends Throwable> result, AuthType type, Class<?> callingActivity) {
        this.result = result;
        this.type = type;
        this.callingActivity = callingActivity;
    }

    public Result<? extends AuthData, ? extends Throwable> getResult() {
        return result;
    }

    public AuthType getType() {
        return type;
    }

    public Class<?> getCallingActivity() {
        return callingActivity;
    }
}
