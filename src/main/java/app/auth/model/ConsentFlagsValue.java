/*
 * Immutable holder of three consent flags implementing ConsentFlags2, parcelled as three bytes.
 * writeToParcel emits the flags in field order, and the Parcel constructor, used by CREATOR, reads
 * them back in that same order. equals compares against any ConsentFlags2 by its three getters,
 * and hashCode combines the same three flags.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class ConsentFlagsValue implements ConsentFlags2 {
    /**
     * Android looks up this Parcelable factory by this exact field name when unparcelling.
     */
    public static final Creator CREATOR = new Creator(null);
    private final boolean enabled;
    private final boolean secondaryEnabled;
    private final boolean tertiaryEnabled;

    public static final class Creator implements Parcelable.Creator<ConsentFlagsValue> {
        private Creator() {
        }

        public /* synthetic */ Creator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override // android.os.Parcelable.Creator
        public ConsentFlagsValue createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ConsentFlagsValue(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ConsentFlagsValue[] newArray(int i) {
            return new ConsentFlagsValue[i];
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // app.auth.model.ConsentFlags2
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override // app.auth.model.ConsentFlags2
    public boolean isSecondaryEnabled() {
        return this.secondaryEnabled;
    }

    @Override // app.auth.model.ConsentFlags2
    public boolean isTertiaryEnabled() {
        return this.tertiaryEnabled;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Each flag becomes byte 1 or 0; reordering these writes without reordering the reads in
        // the Parcel constructor would swap flags on the way back.
        parcel.writeByte(isEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isSecondaryEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isTertiaryEnabled() ? (byte) 1 : (byte) 0);
    }

    public ConsentFlagsValue(Parcel parcel) {
        // checkParcel null-checks the parcel before the first read, which must sit inside
        // this(...). Left-to-right argument evaluation maps bytes one, two and three onto enabled,
        // secondary and tertiary; for example, bytes 1,0,2 give true,false,true.
        this(checkParcel(parcel).readByte() != 0, parcel.readByte() != 0, parcel.readByte() != 0);
    }

    public ConsentFlagsValue(boolean enabled, boolean secondaryEnabled, boolean tertiaryEnabled) {
        this.enabled = enabled;
        this.secondaryEnabled = secondaryEnabled;
        this.tertiaryEnabled = tertiaryEnabled;
    }

    @Override
    public boolean equals(Object other) {
        // Accepts any ConsentFlags2 implementation, not only this class, so matching is purely by
        // the three getter values.
        return (other instanceof ConsentFlags2) && ((ConsentFlags2) other).isEnabled() == isEnabled() && ((ConsentFlags2) other).isSecondaryEnabled() == isSecondaryEnabled() && ((ConsentFlags2) other).isTertiaryEnabled() == isTertiaryEnabled();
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
