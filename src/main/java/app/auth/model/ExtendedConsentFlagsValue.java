/*
 * Immutable ExtendedConsentFlags value of three flags, parcelled as one byte per flag. The Parcel
 * constructor, reached through CREATOR, must read the bytes in the order writeToParcel writes
 * them. equals treats any ExtendedConsentFlags with the same three flag values as equal, and
 * hashCode derives from the same three flags.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class ExtendedConsentFlagsValue implements ExtendedConsentFlags {
    /**
     * Android finds this factory by the public static field name CREATOR when rebuilding
     * instances.
     */
    public static final Creator CREATOR = new Creator(null);
    private final boolean enabled;
    private final boolean secondaryEnabled;
    private final boolean tertiaryEnabled;

    public static final class Creator implements Parcelable.Creator<ExtendedConsentFlagsValue> {
        private Creator() {
        }

        public /* synthetic */ Creator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override // android.os.Parcelable.Creator
        public ExtendedConsentFlagsValue createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ExtendedConsentFlagsValue(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ExtendedConsentFlagsValue[] newArray(int i) {
            return new ExtendedConsentFlagsValue[i];
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // app.auth.model.ExtendedConsentFlags
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override // app.auth.model.ExtendedConsentFlags
    public boolean isSecondaryEnabled() {
        return this.secondaryEnabled;
    }

    @Override // app.auth.model.ExtendedConsentFlags
    public boolean isTertiaryEnabled() {
        return this.tertiaryEnabled;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The flags are written in field order as 1 or 0; the reader assumes this exact order, so
        // adding or moving a flag means changing both sides.
        parcel.writeByte(isEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isSecondaryEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isTertiaryEnabled() ? (byte) 1 : (byte) 0);
    }

    public ExtendedConsentFlagsValue(Parcel parcel) {
        // Because this(...) must come first, checkParcel does the null check inline. The three
        // reads run left to right, so bytes 0,5,1 decode to false,true,true.
        this(checkParcel(parcel).readByte() != 0, parcel.readByte() != 0, parcel.readByte() != 0);
    }

    public ExtendedConsentFlagsValue(boolean enabled, boolean secondaryEnabled, boolean tertiaryEnabled) {
        this.enabled = enabled;
        this.secondaryEnabled = secondaryEnabled;
        this.tertiaryEnabled = tertiaryEnabled;
    }

    @Override
    public boolean equals(Object other) {
        // The type test is on the interface, so a different ExtendedConsentFlags implementation
        // with equal flags counts as equal.
        return (other instanceof ExtendedConsentFlags) && ((ExtendedConsentFlags) other).isEnabled() == isEnabled() && ((ExtendedConsentFlags) other).isSecondaryEnabled() == isSecondaryEnabled() && ((ExtendedConsentFlags) other).isTertiaryEnabled() == isTertiaryEnabled();
    }

    @Override
    public int hashCode() {
        return Objects.hash(Boolean.valueOf(isEnabled()), Boolean.valueOf(isSecondaryEnabled()), Boolean.valueOf(isTertiaryEnabled()));
    }

    private static final Parcel checkParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        return parcel;
    }
}
