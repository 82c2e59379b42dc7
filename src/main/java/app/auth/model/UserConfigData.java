/*
 * Immutable UserConfig implementation holding terminal settings, their hash, a transaction config
 * hash and a TransactionConfig, all required to be non-null. It parcels them in the order
 * settings, settings hash, config hash, config, and the Parcel constructor reads them back in that
 * order through small helpers that reject nulls. The getters narrow the interface's return types
 * to TerminalSettings and TransactionConfig, which the UserConfig default methods build on.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class UserConfigData implements UserConfig {
    public static final Creator CREATOR = new Creator(null);
    private final TransactionConfig transactionConfig;
    private final String transactionConfigHash;
    private final TerminalSettings userInfo;
    private final String userInfoHash;

    public static final class Creator implements Parcelable.Creator<UserConfigData> {
        private Creator() {
        }

        public /* synthetic */ Creator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override // android.os.Parcelable.Creator
        public UserConfigData createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new UserConfigData(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public UserConfigData[] newArray(int i) {
            return new UserConfigData[i];
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // app.auth.model.UserConfig
    public String getTransactionConfigHash() {
        return this.transactionConfigHash;
    }

    @Override // app.auth.model.UserConfig
    public String getUserInfoHash() {
        return this.userInfoHash;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Both nested objects are written with the same flags; the order here must match the reads
        // in the Parcel constructor.
        parcel.writeParcelable(getUserInfo(), i);
        parcel.writeString(getUserInfoHash());
        parcel.writeString(getTransactionConfigHash());
        parcel.writeParcelable(getTransactionConfig(), i);
    }

    public UserConfigData(Parcel parcel) {
        // readNonNullString is called twice, and left-to-right evaluation makes the first call the
        // user info hash and the second the transaction config hash; swapping the write order of
        // the two strings would silently swap them.
        this(readUserInfo(checkParcel(parcel)), readNonNullString(parcel), readNonNullString(parcel), readTransactionConfig(parcel));
    }

    public UserConfigData(TerminalSettings userInfo, String userInfoHash, String transactionConfigHash, TransactionConfig transactionConfig) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        Intrinsics.checkNotNullParameter(userInfoHash, "userInfoHash");
        Intrinsics.checkNotNullParameter(transactionConfigHash, "transactionConfigHash");
        Intrinsics.checkNotNullParameter(transactionConfig, "transactionConfig");
        this.userInfo = userInfo;
        this.userInfoHash = userInfoHash;
        this.transactionConfigHash = transactionConfigHash;
        this.transactionConfig = transactionConfig;
    }

    @Override // app.auth.model.UserConfig
    public TerminalSettings getUserInfo() {
        return this.userInfo;
    }

    @Override // app.auth.model.UserConfig
    public TransactionConfig getTransactionConfig() {
        return this.transactionConfig;
    }

    @Override
    public boolean equals(Object other) {
        // Equality requires the same class and all four fields equal, the same fields hashCode
        // combines.
        return (other instanceof UserConfigData) && Intrinsics.areEqual(((UserConfigData) other).getUserInfo(), getUserInfo()) && Intrinsics.areEqual(((UserConfigData) other).getUserInfoHash(), getUserInfoHash()) && Intrinsics.areEqual(((UserConfigData) other).getTransactionConfigHash(), getTransactionConfigHash()) && Intrinsics.areEqual(((UserConfigData) other).getTransactionConfig(), getTransactionConfig());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUserInfo(), getUserInfoHash(), getTransactionConfigHash(), getTransactionConfig());
    }

    private static final Parcel checkParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        return parcel;
    }

    private static final TerminalSettings readUserInfo(Parcel parcel) {
        // The TerminalSettings class loader is needed to locate the concrete type named in the
        // parcel; a null result throws NullPointerException.
        TerminalSettings terminalSettings = (TerminalSettings) parcel.readParcelable(TerminalSettings.class.getClassLoader());
        Intrinsics.checkNotNull(terminalSettings);
        return terminalSettings;
    }

    private static final String readNonNullString(Parcel parcel) {
        String string = parcel.readString();
        // Throws NullPointerException when the parcel holds a null string, enforcing the
        // constructor's non-null hashes.
        Intrinsics.checkNotNull(string);
        return string;
    }

    private static final TransactionConfig readTransactionConfig(Parcel parcel) {
        // Reads the TransactionConfig back through its CREATOR; absent data throws instead of
        // yielding null.
        TransactionConfig transactionConfig = (TransactionConfig) parcel.readParcelable(TransactionConfig.class.getClassLoader());
        Intrinsics.checkNotNull(transactionConfig);
        return transactionConfig;
    }
}
