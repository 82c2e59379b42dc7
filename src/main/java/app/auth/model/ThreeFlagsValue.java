/*
 * Immutable Parcelable holding three booleans behind the ThreeFlags view, written to a parcel as
 * one byte per flag.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class ThreeFlagsValue implements ThreeFlags {
    /**
     * Only factory instance, since the nested Creator's constructor is private.
     */
    public static final Creator CREATOR = new Creator();
    private final boolean enabled;
    private final boolean synced;
    private final boolean locked;

    public ThreeFlagsValue(boolean enabled, boolean synced, boolean locked) {
        this.enabled = enabled;
        this.synced = synced;
        this.locked = locked;
    }

    @Override
    public boolean isSynced() {
        return synced;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts any ThreeFlags implementation, not just this class, and compares the three flags
        // through the interface getters.
        if (obj instanceof ThreeFlags) {
            ThreeFlags threeFlags = (ThreeFlags) obj;
            return threeFlags.isEnabled() == this.isEnabled() && threeFlags.isSynced() == this.isSynced() && threeFlags.isLocked() == this.isLocked();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(isEnabled(), isSynced(), isLocked());
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes 1 or 0 per flag in the order enabled, synced, locked, which is also the
        // constructor's argument order; the Parcel constructor relies on both.
        parcel.writeByte(isEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isSynced() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isLocked() ? (byte) 1 : (byte) 0);
    }

    public ThreeFlagsValue(Parcel parcel) {
        // Any non-zero byte reads as true; Java evaluates the three reads left to right, so they
        // land in enabled, synced and locked as written.
        this(parcel.readByte() != 0, parcel.readByte() != 0, parcel.readByte() != 0);
    }

    public static final class Creator implements Parcelable.Creator<ThreeFlagsValue> {
        private Creator() {
        }

        @Override
        public ThreeFlagsValue createFromParcel(Parcel source) {
            return new ThreeFlagsValue(source);
        }

        @Override
        public ThreeFlagsValue[] newArray(int size) {
            return new ThreeFlagsValue[size];
        }
    }
}
