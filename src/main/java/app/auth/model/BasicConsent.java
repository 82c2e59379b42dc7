/*
 * Immutable pair of consent flags that can travel through an Android Parcel: writeToParcel stores
 * each flag as one byte, and the Parcel constructor, reached through CREATOR, reads them back in
 * the same order. Equality and hash depend only on the two flags.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BasicConsent implements ConsentBase {
    /**
     * Android rebuilds instances from a Parcel through this factory, and looks it up by the public
     * static field name CREATOR.
     */
    public static final Creator CREATOR = new Creator(null);
    private final boolean enabled;
    private final boolean secondaryEnabled;

    public static final class Creator implements Parcelable.Creator<BasicConsent> {
        private Creator() {
        }

        public /* synthetic */ Creator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override // android.os.Parcelable.Creator
        public BasicConsent createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new BasicConsent(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public BasicConsent[] newArray(int i) {
            return new BasicConsent[i];
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isSecondaryEnabled() {
        return this.secondaryEnabled;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Each flag goes out as 1 or 0 in field order; the Parcel constructor reads in exactly
        // this order, so the two must change together.
        parcel.writeByte(isEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isSecondaryEnabled() ? (byte) 1 : (byte) 0);
    }

    public BasicConsent(Parcel parcel) {
        // Nothing may come before this(...), so checkParcel does the null check inside it.
        // Arguments are evaluated left to right, so the first byte becomes enabled and the second
        // secondaryEnabled, and any nonzero byte reads as true.
        this(checkParcel(parcel).readByte() != 0, parcel.readByte() != 0);
    }

    public BasicConsent(boolean enabled, boolean secondaryEnabled) {
        this.enabled = enabled;
        this.secondaryEnabled = secondaryEnabled;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof BasicConsent) && ((BasicConsent) other).isEnabled() == isEnabled() && ((BasicConsent) other).isSecondaryEnabled() == isSecondaryEnabled();
    }

    @Override
    public int hashCode() {
        return Objects.hash(Boolean.valueOf(isEnabled()), Boolean.valueOf(isSecondaryEnabled()));
    }

    private static final Parcel checkParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        return parcel;
    }
}
