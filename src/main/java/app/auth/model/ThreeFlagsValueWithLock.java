/*
 * Immutable Parcelable holding three booleans behind the ThreeFlagsWithLock view, written one byte
 * per flag; its layout and behaviour match ThreeFlagsValue.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class ThreeFlagsValueWithLock implements ThreeFlagsWithLock {
    /**
     * Sole factory instance; the nested Creator cannot be built elsewhere.
     */
    public static final Creator CREATOR = new Creator();
    private final boolean enabled;
    private final boolean synced;
    private final boolean locked;

    public ThreeFlagsValueWithLock(boolean enabled, boolean synced, boolean locked) {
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
        // Accepts any ThreeFlagsWithLock implementation; ThreeFlagsValue implements only
        // ThreeFlags, so it never equals an instance of this class even with identical flags.
        if (obj instanceof ThreeFlagsWithLock) {
            ThreeFlagsWithLock threeFlagsWithLock = (ThreeFlagsWithLock) obj;
            return threeFlagsWithLock.isEnabled() == this.isEnabled() && threeFlagsWithLock.isSynced() == this.isSynced() && threeFlagsWithLock.isLocked() == this.isLocked();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the flags equals compares, in the same order.
        return Objects.hash(isEnabled(), isSynced(), isLocked());
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // One byte each, 1 or 0, in the order enabled, synced, locked, matching the constructor's
        // parameter order.
        parcel.writeByte(isEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isSynced() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isLocked() ? (byte) 1 : (byte) 0);
    }

    public ThreeFlagsValueWithLock(Parcel parcel) {
        // Arguments evaluate left to right, so the bytes return to enabled, synced and locked; any
        // non-zero byte counts as true.
        this(parcel.readByte() != 0, parcel.readByte() != 0, parcel.readByte() != 0);
    }

    public static final class Creator implements Parcelable.Creator<ThreeFlagsValueWithLock> {
        private Creator() {
        }

        @Override
        public ThreeFlagsValueWithLock createFromParcel(Parcel source) {
            return new ThreeFlagsValueWithLock(source);
        }

        @Override
        public ThreeFlagsValueWithLock[] newArray(int size) {
            return new ThreeFlagsValueWithLock[size];
        }
    }
}
