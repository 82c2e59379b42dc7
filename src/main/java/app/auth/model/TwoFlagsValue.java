/*
 * Immutable Parcelable holding an enabled and a synced flag behind the TwoFlags view, stored in a
 * parcel as two bytes.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class TwoFlagsValue implements TwoFlags {
    /**
     * Only instance of the private-constructor Creator.
     */
    public static final Creator CREATOR = new Creator();
    private final boolean enabled;
    private final boolean synced;

    public TwoFlagsValue(boolean enabled, boolean synced) {
        this.enabled = enabled;
        this.synced = synced;
    }

    @Override
    public boolean isSynced() {
        return synced;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Any TwoFlags implementation with the same two flags counts as equal, whatever its class.
        if (obj instanceof TwoFlags) {
            TwoFlags twoFlags = (TwoFlags) obj;
            return twoFlags.isEnabled() == this.isEnabled() && twoFlags.isSynced() == this.isSynced();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(isEnabled(), isSynced());
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The byte order, enabled then synced, must match the Parcel constructor, which passes its
        // reads in that order to the main constructor.
        parcel.writeByte(isEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isSynced() ? (byte) 1 : (byte) 0);
    }

    public TwoFlagsValue(Parcel parcel) {
        // A non-zero byte is true, so 1 reads back as true and 0 as false.
        this(parcel.readByte() != 0, parcel.readByte() != 0);
    }

    public static final class Creator implements Parcelable.Creator<TwoFlagsValue> {
        private Creator() {}

        @Override
        public TwoFlagsValue createFromParcel(Parcel source) {
            return new TwoFlagsValue(source);
        }

        @Override
        public TwoFlagsValue[] newArray(int size) {
            return new TwoFlagsValue[size];
        }
    }
}
