/*
 * Bundles an OAuthTokens and a UserConfig into one immutable Parcelable value, with equality,
 * hashing and text built from both parts. Parceling writes the tokens and then the config, and the
 * Parcel constructor reads them back in that same order.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class AuthData implements Parcelable {

    /**
     * Parcelable factory looked up under the name CREATOR; it delegates to the Parcel constructor.
     */
    public static final Creator<AuthData> CREATOR = new Creator<AuthData>() {
        @Override
        public AuthData createFromParcel(Parcel parcel) {
            return new AuthData(parcel);
        }

        @Override
        public AuthData[] newArray(int i) {
            return new AuthData[i];
        }
    };

    private final OAuthTokens tokens;
    private final UserConfig userConfig;

    public AuthData(OAuthTokens tokens, UserConfig userConfig) {
        this.tokens = tokens;
        this.userConfig = userConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuthData)) {
            return false;
        }
        AuthData authData = (AuthData) obj;
        if (!Objects.equals(this.tokens, authData.tokens)) {
            return false;
        }
        if (!Objects.equals(this.userConfig, authData.userConfig)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Computed as the config hash plus 31 times the tokens hash, so both fields must be
        // non-null here, unlike equals, which goes through Objects.equals.
        return userConfig.hashCode() + (tokens.hashCode() * 31);
    }

    @Override
    public String toString() {
        return "AuthData(tokens=" + tokens + ", userConfig=" + userConfig + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor: tokens first, then
        // the config.
        parcel.writeParcelable(tokens, i);
        parcel.writeParcelable(userConfig, i);
    }

    // Constructor for Parcel
    public AuthData(Parcel parcel) {
        // requireNonNull turns a part missing from the parcel into a NullPointerException rather
        // than an AuthData holding null.
        this(
                Objects.requireNonNull((OAuthTokens) parcel.readParcelable(app.auth.model.OAuthTokens.class.getClassLoader())),
                Objects.requireNonNull((UserConfig) parcel.readParcelable(app.auth.model.UserConfigData.class.getClassLoader()))
        );
    }
}
