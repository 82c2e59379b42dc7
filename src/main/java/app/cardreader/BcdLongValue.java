/*
 * Wraps a non-negative long and writes it as packed BCD into a fixed-width byte field; the
 * constructor rejects any value below zero.
 */
package app.cardreader;

public final class BcdLongValue implements ParameterValue {
    private final long value;

    public BcdLongValue(long value) {
        this.value = value;
        if (value >= 0) {
            return;
        }
        throw new IllegalArgumentException("Only positive values are allowed");
    }

    /** Writes the value as right-aligned packed BCD, two decimal digits per byte. */
    @Override
    public void write(byte[] dst, int offset, int length) {
        byte[] digits = new byte[length];
        int index = digits.length - 1;
        long remaining = this.value;
        while (remaining > 0 && index >= 0) {
            // The low decimal digit goes in the low nibble and the next in the high nibble. For
            // 1234 with length 3 the bytes become 00 12 34. Digits beyond length*2 are dropped,
            // and zero writes all zero bytes.
            digits[index] = (byte) ((((byte) (remaining % ((long) 100))) % 10) + (((byte) (((byte) (remaining % ((long) 100))) / 10)) * 16));
            remaining /= 100;
            index--;
        }
        System.arraycopy(digits, 0, dst, offset, length);
    }
}
