package task;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;
import com.zalsavel.android.core.data.result.ResultKt;

import app.core.ActivityRequest;
import app.core.AuthRequest;
import app.core.AuthType;

/**
 * A task that signs in on the web: it builds the authorization URI for its request and opens the
 * sign-in screen over the calling activity. The redirect ends it (see AuthService.authorize).
 */
abstract class BrowserAuthTask<S> extends AuthTask<S> {
    BrowserAuthTask(String id, AuthTaskFactory services) {
        super(id, services);
    }

    protected abstract ActivityRequest request();

    protected abstract String[] scopes();

    protected abstract AuthType type();

    @Override
    public Class<?> getCallingActivityClass() {
        ActivityRequest request = request();
        return request == null || request.getActivity() == null ? null : request.getActivity().getClass();
    }

    @Override
    protected void start() {
        Activity activity = request().getActivity();
        AuthRequest authRequest = AuthRequest.factory.invoke()
                .type(type())
                .state(getId())
                .redirectUri(services.getClientData().getRedirectUrl())
                .addScopes(scopes())
                .build();
        Result<Uri, Throwable> uri = services.getAuthUriProvider().buildAuthUri(getId(), authRequest);
        if (!(uri instanceof Success)) {
            fail(ResultKt.getError(uri));
            return;
        }
        services.getWebLauncher().launchOAuth(activity, ((Success<Uri, Throwable>) uri).getValue(), getId(), Color.BLACK);
    }
}
