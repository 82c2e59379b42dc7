/*
 * Immutable pair of an optional result packet and an optional exception, with value equality,
 * hashing and a readable toString.
 */
package app.bluetooth2;

import app.bluetooth.Packet;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ClassicScanEvent {
    private final Exception exception;
    private final Packet event;

    public ClassicScanEvent() {
        this(null, null, 3, null);
    }

    public ClassicScanEvent(Packet packet, Exception exc) {
        this.event = packet;
        this.exception = exc;
    }

    /**
     * Bit 1 of the mask nulls the packet and bit 2 the exception, so the no-argument constructor's
     * mask 3 yields an event with neither.
     */
    public ClassicScanEvent(Packet packet, Exception exc, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? null : packet, (i & 2) != 0 ? null : exc);
    }

    public final Packet getResult() {
        return this.event;
    }

    public final Exception getError() {
        return this.exception;
    }

    @Override
    public boolean equals(Object other) {
        // Two events are equal when both fields are equal, with nulls matching only nulls.
        if (this != other) {
            if (other instanceof ClassicScanEvent) {
                ClassicScanEvent classicScanEvent = (ClassicScanEvent) other;
                if (!Intrinsics.areEqual(this.event, classicScanEvent.event) || !Intrinsics.areEqual(this.exception, classicScanEvent.exception)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Packet packet = this.event;
        int i = 0;
        // The hash is 31 times the packet hash plus the exception hash, with null counting as 0; a
        // packet hashing to 2 with no exception gives 62.
        int hashCode = (packet != null ? packet.hashCode() : 0) * 31;
        Exception exc = this.exception;
        if (exc != null) {
            i = exc.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        return "ClassicScanEvent(event=" + this.event + ", exception=" + this.exception + ")";
    }
}
