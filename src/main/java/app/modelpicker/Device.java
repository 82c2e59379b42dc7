/*
 * Immutable holder for one discovered reader: its display name, raw name, address, color, signal
 * strength and power flag, all fixed at construction. It does not override equals, so the tracker
 * matches devices by raw name and power state instead.
 */
package app.modelpicker;

import app.cardreader.DeviceColor;

public final class Device {
    private final boolean powerOn;
    private final String rawName;
    private final DeviceColor color;
    /**
     * Signal strength is stored as a short and widened when sent in analytics events.
     */
    private final short rssi;
    private final String name;
    private final String address;

    public Device(String name, DeviceColor color, String address, String rawName, short rssi, boolean powerOn) {
        this.name = name;
        this.color = color;
        this.address = address;
        this.rawName = rawName;
        this.rssi = rssi;
        this.powerOn = powerOn;
    }

    public final String getRawName() {
        return this.rawName;
    }

    public final String getAddress() {
        return this.address;
    }

    public final DeviceColor getColor() {
        return this.color;
    }

    public final String getName() {
        return this.name;
    }

    public final short getRssi() {
        return this.rssi;
    }

    public final boolean isPowerOn() {
        return this.powerOn;
    }
}
