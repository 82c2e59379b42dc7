package token;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.auth.model.OAuthTokens;
import auth.errors.NotLoggedInException;
import logging.Logger;
import storage.AuthStorage;
import storage.StorageEditor;

/** The tokens kept in the auth storage (access, refresh, expiry and scopes). */
final class TokenStore implements TokenManager {
    static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    static final String EXPIRES_AT = "EXPIRES_AT";
    static final String SCOPES = "SCOPES";
    private final AuthStorage storage;
    private final Logger logger;
    private OAuthTokens tokens;
    private boolean loaded;

    TokenStore(AuthStorage storage, Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public synchronized Result<OAuthTokens, Throwable> fetchToken(TokenRequest request) {
        OAuthTokens current = currentToken();
        return current != null ? ResultKt.asSuccess(current) : ResultKt.asFailure(new NotLoggedInException());
    }

    @Override
    public synchronized OAuthTokens currentToken() {
        if (!loaded) {
            loaded = true;
            String refresh = storage.getString(REFRESH_TOKEN);
            if (refresh != null) {
                String expires = storage.getString(EXPIRES_AT);
                String scopes = storage.getString(SCOPES);
                tokens = new OAuthTokens(storage.getString(ACCESS_TOKEN), refresh,
                        new Date(expires == null ? 0L : Long.parseLong(expires)), split(scopes));
            }
        }
        return tokens;
    }

    @Override
    public synchronized void saveTokens(StorageEditor editor, OAuthTokens tokens) {
        this.tokens = tokens;
        this.loaded = true;
        editor.putString(ACCESS_TOKEN, tokens.getAccessToken())
                .putString(REFRESH_TOKEN, tokens.getRefreshToken())
                .putString(EXPIRES_AT, String.valueOf(tokens.getExpirationDate().getTime()))
                .putString(SCOPES, String.join(" ", tokens.getScopes()));
    }

    @Override
    public synchronized Result<kotlin.Unit, Throwable> keepTokens(OAuthTokens tokens) {
        StorageEditor editor = storage.edit();
        saveTokens(editor, tokens);
        return editor.commit();
    }

    @Override
    public synchronized void storeTokens(StorageEditor editor) {
        this.tokens = null;
        this.loaded = true;
        editor.remove(ACCESS_TOKEN).remove(REFRESH_TOKEN).remove(EXPIRES_AT).remove(SCOPES);
    }

    private static List<String> split(String scopes) {
        return scopes == null || scopes.isEmpty() ? Collections.emptyList() : Arrays.asList(scopes.split(" "));
    }
}
