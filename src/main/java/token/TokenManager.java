package token;

import android.content.Context;

import com.zalsavel.android.core.data.result.Result;

import app.auth.model.OAuthTokens;
import logging.Logger;
import storage.AuthStorage;
import storage.StorageEditor;

/** The signed-in user's tokens: read, kept and cleared with the session storage. */
public interface TokenManager {
    /** The kept tokens (refreshed first when the request asks or they expired), or a failure when signed out. */
    Result<OAuthTokens, Throwable> fetchToken(TokenRequest request);

    /** The kept tokens, or null when signed out. */
    OAuthTokens currentToken();

    /** Keeps the tokens and writes them into the editor. */
    void saveTokens(StorageEditor editor, OAuthTokens tokens);

    /** Keeps the tokens and commits them to the session storage at once. */
    Result<kotlin.Unit, Throwable> keepTokens(OAuthTokens tokens);

    /** Drops the kept tokens and removes them in the editor (sign-out). */
    void storeTokens(StorageEditor editor);

    static TokenManager create(Context context, AuthStorage storage, Logger logger) {
        return new TokenStore(storage, logger);
    }
}
