/*
 * Bound function reference to refreshAccessToken on the handler given at construction, returning
 * its Result of OAuthTokens or a Throwable. AuthComponent wraps it in the TokenAuthenticator for
 * the API client.
 */
package app.core;

import app.auth.model.OAuthTokens;
import com.zalsavel.android.core.data.result.Result;
import token.RefreshTokenHandler;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class RefreshAccessTokenFunction extends FunctionReferenceImpl implements Function0 {
    public RefreshAccessTokenFunction(RefreshTokenHandler refreshTokenHandler) {
        super(0, refreshTokenHandler, RefreshTokenHandler.class, "refreshAccessToken", "refreshAccessToken()Lcom/zalsavel/android/core/data/result/Result;", 0);
    }

    @Override
    public final Result<OAuthTokens, Throwable> invoke() {
        return ((RefreshTokenHandler) this.receiver).refreshAccessToken();
    }
}
