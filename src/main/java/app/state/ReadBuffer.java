/*
 * Shares one static 16-byte array, and every caller receives the same mutable instance.
 */
package app.state;

public final class ReadBuffer {
    private static final byte[] buffer = new byte[16];
    public static final byte[] getBuffer() { return buffer; }
}
