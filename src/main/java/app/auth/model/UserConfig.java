package app.auth.model;

import android.os.Parcelable;

/**
 * User info and transaction config, each paired with its own hash string.
 */
public interface UserConfig extends Parcelable {
    SessionInfo getUserInfo();

    String getUserInfoHash();

    ServiceConfig getTransactionConfig();

    String getTransactionConfigHash();
}
