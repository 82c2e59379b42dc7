/*
 * Immutable OAuth token bundle: access and refresh tokens, either of which may be null, plus a
 * required expiration date and a required scope list. It round-trips through a Parcel in the order
 * access, refresh, expiration, scopes, and the Parcel constructor substitutes defaults where the
 * parcel holds null. Instances are changed only by making new ones through copy or copy$default,
 * which fill omitted fields from an existing instance.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;
import java.util.List;

public final class OAuthTokens implements Parcelable {
    public static final Creator CREATOR = new Creator(null);
    private final String accessToken;
    private final Date expirationDate;
    private final String refreshToken;
    private final List<String> scopes;

    public static final class Creator implements Parcelable.Creator<OAuthTokens> {
        private Creator() {
        }

        public /* synthetic */ Creator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override // android.os.Parcelable.Creator
        public OAuthTokens createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new OAuthTokens(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public OAuthTokens[] newArray(int i) {
            return new OAuthTokens[i];
        }
    }

    public OAuthTokens() {
        // Mask 15 (binary 1111) sets all four bits, so every field takes its default: null tokens,
        // an expiration one second before now, and no scopes.
        this(null, null, null, null, 15, null);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.accessToken);
        parcel.writeString(this.refreshToken);
        // The Date goes through Java serialization; readExpirationDate reads it back with
        // readSerializable.
        parcel.writeSerializable(this.expirationDate);
        parcel.writeStringList(this.scopes);
    }

    public OAuthTokens(Parcel parcel) {
        // The reads follow the write order, relying on left-to-right argument evaluation;
        // checkParcel null-checks the parcel before the first readString.
        this(checkParcel(parcel).readString(), parcel.readString(), readExpirationDate(parcel), readScopes(parcel));
    }

    public OAuthTokens(String accessToken, String refreshToken, Date expirationDate, List<String> scopes) {
        // Only the date and the scope list are required; null for either throws here, while null
        // tokens are accepted.
        Intrinsics.checkNotNullParameter(expirationDate, "expirationDate");
        Intrinsics.checkNotNullParameter(scopes, "scopes");
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expirationDate = expirationDate;
        this.scopes = scopes;
    }

    public /* synthetic */ OAuthTokens(String accessToken, String refreshToken, Date date, List list, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Each mask bit selects the default for one parameter: 1 access, 2 refresh, 4 date, 8
        // scopes. For example, mask 12 keeps both given tokens but uses now minus 1000 ms and an
        // empty list.
        this((i & 1) != 0 ? null : accessToken, (i & 2) != 0 ? null : refreshToken, (i & 4) != 0 ? new Date(System.currentTimeMillis() - 1000) : date, (i & 8) != 0 ? CollectionsKt.emptyList() : list);
    }

    /**
     * Uses the same mask scheme, but a set bit copies the field from oAuthTokens instead of taking
     * a default; for example, mask 14 takes only accessToken from the arguments and keeps the
     * rest. The marker argument is ignored.
     */
    public static /* synthetic */ OAuthTokens copy$default(OAuthTokens oAuthTokens, String accessToken, String refreshToken, Date date, List list, int i, Object marker) {
        if ((i & 1) != 0) {
            accessToken = oAuthTokens.accessToken;
        }
        if ((i & 2) != 0) {
            refreshToken = oAuthTokens.refreshToken;
        }
        if ((i & 4) != 0) {
            date = oAuthTokens.expirationDate;
        }
        if ((i & 8) != 0) {
            list = oAuthTokens.scopes;
        }
        return oAuthTokens.copy(accessToken, refreshToken, date, list);
    }

    /**
     * Returns the same value as getAccessToken.
     */
    public final String getToken() {
        return this.accessToken;
    }

    public final OAuthTokens copy(String accessToken, String refreshToken, Date expirationDate, List<String> scopes) {
        Intrinsics.checkNotNullParameter(expirationDate, "expirationDate");
        Intrinsics.checkNotNullParameter(scopes, "scopes");
        return new OAuthTokens(accessToken, refreshToken, expirationDate, scopes);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OAuthTokens)) {
            return false;
        }
        OAuthTokens oAuthTokens = (OAuthTokens) other;
        return Intrinsics.areEqual(this.accessToken, oAuthTokens.accessToken) && Intrinsics.areEqual(this.refreshToken, oAuthTokens.refreshToken) && Intrinsics.areEqual(this.expirationDate, oAuthTokens.expirationDate) && Intrinsics.areEqual(this.scopes, oAuthTokens.scopes);
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final Date getExpirationDate() {
        return this.expirationDate;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final List<String> getScopes() {
        return this.scopes;
    }

    @Override
    public int hashCode() {
        String access = this.accessToken;
        // Standard 31-multiplier hash over all four fields in equals order; null tokens contribute
        // 0, while date and scopes are non-null by construction.
        int result = (access == null ? 0 : access.hashCode()) * 31;
        String refresh = this.refreshToken;
        return ((((result + (refresh != null ? refresh.hashCode() : 0)) * 31) + this.expirationDate.hashCode()) * 31) + this.scopes.hashCode();
    }

    @Override
    public String toString() {
        return "OAuthTokens(accessToken=" + this.accessToken + ", refreshToken=" + this.refreshToken + ", expirationDate=" + this.expirationDate + ", scopes=" + this.scopes + ")";
    }

    private static final Parcel checkParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        return parcel;
    }

    private static final Date readExpirationDate(Parcel parcel) {
        Date date = Date.class.cast(parcel.readSerializable());
        // A null serialized date becomes the current time, whereas the no-argument default is one
        // second earlier; a non-Date value makes cast throw ClassCastException.
        return date == null ? new Date() : date;
    }

    private static final List<String> readScopes(Parcel parcel) {
        List<String> scopes = parcel.createStringArrayList();
        // A null list in the parcel yields an empty list rather than null, keeping the non-null
        // scopes precondition.
        return scopes == null ? CollectionsKt.emptyList() : scopes;
    }
}
