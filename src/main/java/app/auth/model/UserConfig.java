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

    /** The payment configuration manager's names: the user info, */
    default SessionInfo getSession() {
        return getUserInfo();
    }

    /** the user's name, */
    default String getName() {
        return getUserInfo().getName();
    }

    /** the key of the transaction config the payment configuration was fetched for, */
    default String getDeviceId() {
        return getTransactionConfigHash();
    }

    /** and the transaction limits. */
    default ServiceConfig getLimits() {
        return getTransactionConfig();
    }

    /** The signed-in user, */
    default String getUserId() {
        return getUserInfo().getUserUuid();
    }

    /** and the organisation (the merchant account) the user works for. */
    default String getAccountId() {
        return getUserInfo().getOrganizationUuid();
    }
}
