package app.bluetooth;

import kotlin.jvm.internal.Intrinsics;

/**
 * One scan event: a device was found or lost. PacketReader hands these out.
 */
public final class Packet {
    private final ScanEventType type;
    private final ScanResult2 scanResult;

    public Packet(ScanEventType type, ScanResult2 scanResult) {
        this.type = type;
        this.scanResult = scanResult;
    }

    public final ScanEventType getType() {
        return this.type;
    }

    public final ScanResult2 getScanResult() {
        return this.scanResult;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Packet && this.type == ((Packet) other).type
                && Intrinsics.areEqual(this.scanResult, ((Packet) other).scanResult);
    }

    @Override
    public int hashCode() {
        return this.type.hashCode() * 31 + (this.scanResult != null ? this.scanResult.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Packet(type=" + this.type + ", scanResult=" + this.scanResult + ")";
    }
}
