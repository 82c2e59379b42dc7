/*
 * Holds eight token and account strings as an immutable Parcelable value, with equality and
 * hashing over all eight. The last three constructor arguments map to getters by position: the
 * sixth is returned by getUserIdValue, the seventh by getUserId and the eighth by getTokenType.
 * writeToParcel writes the getters in that same order, so the Parcel constructor feeds each string
 * back into the position it came from and a round trip keeps every getter's value.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class AuthTokens implements Account2 {
    /**
     * Single factory instance; the nested Creator's private constructor means no other can be
     * made.
     */
    public static final Creator CREATOR = new Creator();
    private final String accessToken;
    private final String refreshToken;
    private final String idToken;
    private final String scope;
    private final String expiry;
    private final String tokenType;
    private final String userId;
    private final String tokenTypeValue;

    public AuthTokens(String accessToken, String refreshToken, String idToken, String scope, String expiry, String userId, String tokenTypeValue, String tokenType) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.idToken = idToken;
        this.scope = scope;
        this.expiry = expiry;
        this.tokenType = userId;
        this.userId = tokenTypeValue;
        this.tokenTypeValue = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenTypeValue;
    }

    public String getScope() {
        return scope;
    }

    public String getUserIdValue() {
        return tokenType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AuthTokens) {
            AuthTokens authTokens = (AuthTokens) obj;
            // Matches only other AuthTokens and compares all eight values through their getters;
            // Objects.equals lets any of them be null.
            return Objects.equals(authTokens.getAccessToken(), this.getAccessToken()) && Objects.equals(authTokens.getRefreshToken(), this.getRefreshToken()) && Objects.equals(authTokens.getIdToken(), this.getIdToken()) && Objects.equals(authTokens.getScope(), this.getScope()) && Objects.equals(authTokens.getExpiry(), this.getExpiry()) && Objects.equals(authTokens.getUserIdValue(), this.getUserIdValue()) && Objects.equals(authTokens.getUserId(), this.getUserId()) && Objects.equals(authTokens.getTokenType(), this.getTokenType());
        }
        return false;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight getters that equals compares, so equal tokens hash equally.
        return Objects.hash(getAccessToken(), getRefreshToken(), getIdToken(), getScope(), getExpiry(), getUserIdValue(), getUserId(), getTokenType());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field is one string in a fixed order; Parcel.writeString accepts null and
        // readString returns it as null, so null fields survive the trip.
        parcel.writeString(getAccessToken());
        parcel.writeString(getRefreshToken());
        parcel.writeString(getIdToken());
        parcel.writeString(getScope());
        parcel.writeString(getExpiry());
        parcel.writeString(getUserIdValue());
        parcel.writeString(getUserId());
        parcel.writeString(getTokenType());
    }

    public AuthTokens(Parcel parcel) {
        // Reads the eight strings positionally into the main constructor; for example the sixth
        // string written, taken from getUserIdValue, arrives as the sixth argument and is again
        // returned by getUserIdValue.
        this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
        );
    }

    public static final class Creator implements Parcelable.Creator<AuthTokens> {
        private Creator() {}

        @Override
        public AuthTokens createFromParcel(Parcel source) {
            return new AuthTokens(source);
        }

        @Override
        public AuthTokens[] newArray(int size) {
            return new AuthTokens[size];
        }
    }
}
