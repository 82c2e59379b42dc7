/*
 * Pairs an enabled flag with the allowed flag that Toggle exposes, and carries both through a
 * Parcel as two bytes, enabled first and allowed second.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class ToggleState implements Toggle {
    public static final ToggleStateCreator CREATOR = new ToggleStateCreator(null);
    private final boolean enabled;
    private final boolean allowed;

    public ToggleState(Parcel parcel) {
        // Java evaluates arguments left to right, so the first byte becomes enabled and the second
        // allowed, matching the write order; any nonzero byte reads as true.
        this(parcel.readByte() != 0, parcel.readByte() != 0);
    }

    public ToggleState(boolean enabled, boolean allowed) {
        this.enabled = enabled;
        this.allowed = allowed;
    }

    @Override
    public boolean isAllowed() {
        return this.allowed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ToggleState) {
            ToggleState toggle = (ToggleState) object;
            // Two instances are equal only when both flags match.
            return toggle.isEnabled() == isEnabled() && toggle.isAllowed() == isAllowed();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two flags equals compares.
        return Objects.hash(Boolean.valueOf(isEnabled()), Boolean.valueOf(isAllowed()));
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Each flag is written as 1 or 0. Swapping these two writes would swap the flags on read.
        parcel.writeByte(isEnabled() ? (byte) 1 : (byte) 0);
        parcel.writeByte(isAllowed() ? (byte) 1 : (byte) 0);
    }

    public static final class ToggleStateCreator implements Parcelable.Creator<ToggleState> {
        private ToggleStateCreator() {
        }

        public ToggleStateCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public ToggleState createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Rejects a null parcel, then reads the two flag bytes.
            return new ToggleState(parcel);
        }

        @Override
        public ToggleState[] newArray(int i) {
            return new ToggleState[i];
        }
    }
}
