/*
 * Account store contract covering the uuid, the signed-in flag, token and account saving, and
 * logout; persist and saveAccount write through a caller-supplied StorageEditor.
 */
package app.core;

import com.zalsavel.android.core.data.result.Result;

import java.util.List;

import kotlin.Unit;

import app.auth.model.OAuthTokens;

import storage.StorageEditor;

public interface AuthRepository {
    String getUuid();

    boolean isSignedIn();

    Result<Unit, Throwable> logoutResult();

    void persist(StorageEditor editor);

    Result<Unit, Throwable> saveToken(OAuthTokens tokens, boolean signedIn);

    List<OAuthTokens> getAccounts();

    void saveAccount(StorageEditor editor, OAuthTokens account, boolean migrate);

    void setUuid(String uuid);
}
