package task;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;
import com.zalsavel.android.core.data.result.ResultKt;

import app.auth.model.AuthData;
import app.auth.model.OAuthTokens;
import app.core.TokenTaskSpec;

/** Signing in with a one-time token handed to the app: traded for tokens at the token endpoint. */
public final class TokenTask extends AuthTask<TokenTaskSpec> {
    public TokenTask(String id, AuthTaskFactory services) {
        super(id, services);
    }

    @Override
    protected void start() {
        services.getExecutor().run(() -> services.getTokenManager().exchangeOneTimeToken(getSpec().getToken()),
                (Result<OAuthTokens, Throwable> tokens) -> {
                    if (tokens instanceof Success) {
                        setTokens(new AuthData(((Success<OAuthTokens, Throwable>) tokens).getValue(), null));
                    } else {
                        fail(ResultKt.getError(tokens));
                    }
                    return kotlin.Unit.INSTANCE;
                }, error -> {
                    fail(error);
                    return kotlin.Unit.INSTANCE;
                });
    }
}
