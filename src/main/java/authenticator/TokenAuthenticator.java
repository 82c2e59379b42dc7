package authenticator;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import app.auth.model.OAuthTokens;
import app.http.Authenticator;
import app.http.ConfigResponse;
import app.http.Request;
import kotlin.jvm.functions.Function0;

/**
 * On a 401, refreshes the access token once and retries with the new one; a second 401 for the
 * same request, or a failed refresh, gives up.
 */
public final class TokenAuthenticator implements Authenticator {
    private final Function0<? extends Result<? extends OAuthTokens, ? extends Throwable>> refresh;

    public TokenAuthenticator(Function0<? extends Result<? extends OAuthTokens, ? extends Throwable>> refresh) {
        this.refresh = refresh;
    }

    @Override
    public Request authenticate(ConfigResponse<?> response) {
        if (response.getPriorResponse() != null) {
            return null;
        }
        Result<? extends OAuthTokens, ? extends Throwable> tokens = refresh.invoke();
        if (!(tokens instanceof Success)) {
            return null;
        }
        String token = ((Success<? extends OAuthTokens, ?>) tokens).getValue().getAccessToken();
        Request.Builder retry = response.getRequest().newBuilder();
        retry.replaceHeader("Authorization", "Bearer " + token);
        return retry.build();
    }
}
