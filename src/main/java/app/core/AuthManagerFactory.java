/*
 * Builds the auth repository and moves legacy sign-in values from SharedPreferences into
 * AuthStorage.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import storage.AuthStorage;
import storage.StorageEditor;

public final class AuthManagerFactory {
    /**
     * Wraps the three given objects in an AuthRepositoryImpl, and the remaining constructor
     * arguments take their defaults.
     */
    public static final AuthRepository createAuthManager(Context applicationContext, AuthStorage authStorage, Logger logger) {
        Intrinsics.checkNotNullParameter(applicationContext, "context");
        Intrinsics.checkNotNullParameter(authStorage, "authStorage");
        Intrinsics.checkNotNullParameter(logger, "logger");
        return new AuthRepositoryImpl(applicationContext, authStorage, logger, null, 8, null);
    }

    public static final void migrateLegacyPrefs(SharedPreferences prefs, AuthStorage authStorage) {
        migrateRefreshToken(prefs, authStorage);
    }

    @SuppressLint({"CommitPrefEdits"})
    private static final void migrateRefreshToken(SharedPreferences prefs, AuthStorage authStorage) {
        String refreshToken = prefs.getString("REFRESH_TOKEN", null);
        if (refreshToken != null) {
            StorageEditor edit = authStorage.edit();
            edit.putString("REFRESH_TOKEN", refreshToken);
            edit.putBoolean("IS_NATIVE_LOGIN", prefs.getBoolean("IS_NATIVE_LOGIN", false));
            Result commitResult = edit.commit();
            // Wipes every key in the legacy file, but only after the new storage commit succeeds,
            // so a failed commit leaves the old values for another attempt.
            if (commitResult instanceof Success) {
                prefs.edit().clear().apply();
            }
        }
    }
}
