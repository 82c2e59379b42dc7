/*
 * Tests that every bit of bitMask is set in flags: flags 0b1010 with mask 0b1000 is true, with
 * mask 0b1100 false.
 */
package ble.gatt;

public final class BitFlags {


    public static final boolean hasFlags(int flags, int bitMask) {
        return checkFlags(flags, bitMask);
    }


    private static final boolean checkFlags(int flags, int bitMask) {
        return (flags & bitMask) == bitMask;
    }

}
