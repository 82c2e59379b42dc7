/*
 * Decodes a status byte array into a power state and a paper type. Both are read from the first
 * byte: bits 5–6 give the power and bits 0–4 the paper type.
 */
package app.state;

import app.cardreader.DeviceColor;
import kotlin.collections.ArraysKt;

public final class MirivoStatus implements PowerStatusSource {
    private final PowerState power;
    private final DeviceColor paperType;

    public MirivoStatus(byte[] data) {
        // An empty array reads as 0 here, so power falls back to PowerOff.
        byte firstByte = (ArraysKt.getLastIndex(data) >= 0 ? data[0] : (byte) 0);
        int powerBits = (firstByte >> 5) & 3;
        // Only the value 1 means PowerOn. For example, 0x20 gives 1 and PowerOn, while 0x40 gives
        // 2 and PowerOff. Masking with 3 also handles negative bytes after sign extension.
        this.power = (powerBits != 0 && powerBits == 1) ? PowerState.PowerOn : PowerState.PowerOff;

        // Empty input reads as 127 here; its low five bits are 31, so the paper type becomes
        // Unknown.
        byte paperByte = (ArraysKt.getLastIndex(data) >= 0 ? data[0] : (byte) 127);
        int paperType = paperByte & 31;
        // Mapping: 0 is White, 1 is Black, 2 is Ocean, and anything else is Unknown. For example,
        // byte 0x21 gives PowerOn with Black.
        this.paperType = paperType != 0
                ? (paperType != 1 ? (paperType != 2 ? DeviceColor.Unknown : DeviceColor.Ocean) : DeviceColor.Black)
                : DeviceColor.White;
    }

    @Override
    public DeviceColor getPaperType() {
        return this.paperType;
    }

    @Override
    public PowerState getPowerState() {
        return this.power;
    }
}
