package token;

import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;
import com.zalsavel.android.core.data.result.Success;

import java.util.Date;

import app.auth.model.OAuthTokens;
import app.core.ClientData;
import auth.errors.CodedLoginException;
import auth.errors.NotLoggedInException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import net.belrato.AccessTokenStore;
import storage.StorageEditor;

/**
 * The tokens in use: kept ones while they are valid, refreshed through the token endpoint when
 * they expired or a fresh one is asked for. When the endpoint refuses the refresh token (4xx),
 * the session is over and the logout callback runs.
 */
public final class RefreshTokenHandler implements TokenManager, app.token.TokenManager {
    public static final Factory factory = new Factory();
    private final TokenManager tokenManager;
    private final AccessTokenStore accessTokenStore;
    private final ClientData clientData;
    private Function0<Unit> logoutCallback;

    public RefreshTokenHandler(TokenManager tokenManager, AccessTokenStore accessTokenStore, ClientData clientData) {
        this.tokenManager = tokenManager;
        this.accessTokenStore = accessTokenStore;
        this.clientData = clientData;
    }

    public void setLogoutCallback(Function0<Unit> logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    /** Trades the authorization code of a sign-in for tokens and keeps them. */
    public Result<OAuthTokens, Throwable> exchangeCode(String code, String codeVerifier) {
        return keep(accessTokenStore.exchangeCode(code, codeVerifier));
    }

    /** Trades a one-time token handed to the app for tokens and keeps them. */
    public Result<OAuthTokens, Throwable> exchangeOneTimeToken(String oneTimeToken) {
        return keep(accessTokenStore.exchangeOneTimeToken(oneTimeToken));
    }

    public synchronized Result<OAuthTokens, Throwable> refreshAccessToken() {
        OAuthTokens current = tokenManager.currentToken();
        if (current == null || current.getRefreshToken() == null) {
            return ResultKt.asFailure(new NotLoggedInException());
        }
        Result<OAuthTokens, Throwable> refreshed = accessTokenStore.refresh(current);
        if (refreshed instanceof Failure && ((Failure<?, Throwable>) refreshed).getError() instanceof CodedLoginException) {
            int code = ((CodedLoginException) ((Failure<?, Throwable>) refreshed).getError()).getCode();
            if (code >= 400 && code < 500 && logoutCallback != null) {
                logoutCallback.invoke();
            }
        }
        return keep(refreshed);
    }

    @Override
    public Result<OAuthTokens, Throwable> fetchToken(TokenRequest request) {
        OAuthTokens current = tokenManager.currentToken();
        if (current == null) {
            return ResultKt.asFailure(new NotLoggedInException());
        }
        if (request.getForceRefresh() || isExpired(current)) {
            return refreshAccessToken();
        }
        return ResultKt.asSuccess(current);
    }

    @Override
    public OAuthTokens currentToken() {
        return tokenManager.currentToken();
    }

    @Override
    public void saveTokens(StorageEditor editor, OAuthTokens tokens) {
        tokenManager.saveTokens(editor, tokens);
    }

    @Override
    public Result<Unit, Throwable> keepTokens(OAuthTokens tokens) {
        return tokenManager.keepTokens(tokens);
    }

    @Override
    public void storeTokens(StorageEditor editor) {
        tokenManager.storeTokens(editor);
    }

    /** The kept tokens, without refreshing; a failure when signed out. */
    public Result<OAuthTokens, Throwable> getUserInfo() {
        return tokenManager.fetchToken(new TokenRequest.Builder().build());
    }

    public String getFreshAccessToken(String... scopes) {
        return accessTokenOf(fetchToken(new TokenRequest.Builder().scopes(scopes).forceRefresh(true).build()));
    }

    public String getCachedAccessToken(String... scopes) {
        return accessTokenOf(fetchToken(new TokenRequest.Builder().scopes(scopes).build()));
    }

    /** The kept access token as it is (the per-user pools are keyed by the user it names). */
    public String getDeviceId() {
        OAuthTokens current = tokenManager.currentToken();
        return current == null ? null : current.getAccessToken();
    }

    @Override
    public String accessToken() {
        return getCachedAccessToken();
    }

    private static boolean isExpired(OAuthTokens tokens) {
        return !tokens.getExpirationDate().after(new Date());
    }

    private static String accessTokenOf(Result<OAuthTokens, Throwable> result) {
        return result instanceof Success ? ((Success<OAuthTokens, Throwable>) result).getValue().getAccessToken() : null;
    }

    private Result<OAuthTokens, Throwable> keep(Result<OAuthTokens, Throwable> tokens) {
        if (tokens instanceof Success) {
            Result<Unit, Throwable> written = tokenManager.keepTokens(((Success<OAuthTokens, Throwable>) tokens).getValue());
            if (written instanceof Failure) {
                return ResultKt.asFailure(((Failure<Unit, Throwable>) written).getError());
            }
        }
        return tokens;
    }

    public static final class Factory {
        private Factory() {
        }

        public RefreshTokenHandler create(TokenManager tokenManager, AccessTokenStore accessTokenStore, ClientData clientData) {
            return new RefreshTokenHandler(tokenManager, accessTokenStore, clientData);
        }
    }
}
