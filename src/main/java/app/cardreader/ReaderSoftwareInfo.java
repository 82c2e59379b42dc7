/*
 * Immutable value object holding a reader's version details. equals and hashCode both use all four
 * fields in the same order, and toString lists each one by name.
 */
package app.cardreader;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds basic software and firmware version information of the card reader.
 */
public final class ReaderSoftwareInfo {
    /**
     * Numeric version, separate from the display name below; equals compares it as a number.
     */
    private final long softwareVersionCode;

    private final String softwareVersionName;

    private final String firmwareVersion;

    private final String bluetoothVersion;

    public ReaderSoftwareInfo(
            long softwareVersionCode,
            String softwareVersionName,
            String firmwareVersion,
            String bluetoothVersion) {
        this.softwareVersionCode = softwareVersionCode;
        this.softwareVersionName = softwareVersionName;
        this.firmwareVersion = firmwareVersion;
        this.bluetoothVersion = bluetoothVersion;
    }

    /**
     * Defaulting constructor: bit 8 of mask, which stands for the fourth argument, replaces
     * bluetoothVersion with null. No other field gets a default.
     */
    public ReaderSoftwareInfo(
            final long softwareVersionCode,
            final String softwareVersionName,
            final String firmwareVersion,
            final String bluetoothVersion,
            final int mask,
            final DefaultConstructorMarker marker) {

        this(
                softwareVersionCode,
                softwareVersionName,
                firmwareVersion,
                (mask & 0b1000) != 0 ? null : bluetoothVersion
        );
    }

    public final String getBluetoothVersion() {
        return bluetoothVersion;
    }

    public final String getFirmwareVersion() {
        return firmwareVersion;
    }

    public final long getSoftwareVersionCode() {
        return softwareVersionCode;
    }

    public final String getSoftwareVersionName() {
        return softwareVersionName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ReaderSoftwareInfo)) return false;

        final ReaderSoftwareInfo that = (ReaderSoftwareInfo) other;

        // The version code is compared numerically. The three strings are compared null-safely, so
        // two null bluetoothVersions count as equal.
        if (this.softwareVersionCode != that.softwareVersionCode) return false;
        if (!Intrinsics.areEqual(this.softwareVersionName, that.softwareVersionName)) return false;
        if (!Intrinsics.areEqual(this.firmwareVersion, that.firmwareVersion)) return false;
        return Intrinsics.areEqual(this.bluetoothVersion, that.bluetoothVersion);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination. softwareVersionName and firmwareVersion are
        // dereferenced directly and must be non-null; only bluetoothVersion may be null, adding 0.
        int result = Long.hashCode(this.softwareVersionCode);

        result = 31 * result + softwareVersionName.hashCode();
        result = 31 * result + firmwareVersion.hashCode();
        result = 31 * result + (bluetoothVersion == null ? 0 : bluetoothVersion.hashCode());

        return result;
    }

    @Override
    public String toString() {
        // Null fields are printed as the text null.
        return "ReaderSoftwareInfo(" +
                "softwareVersionCode=" +
                softwareVersionCode +
                ", softwareVersionName=" +
                softwareVersionName +
                ", firmwareVersion=" +
                firmwareVersion +
                ", bluetoothVersion=" +
                bluetoothVersion +
                ")";
    }
}
