/*
 * Turns a run of hex characters into bytes, two characters per byte, accepting upper and lower
 * case. Bad characters and odd lengths are reported as IOException, with the whole input in the
 * message.
 */
package app.cardreader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class HexCodec {

    public static final byte[] decode(String _this, int start, int length) throws IOException {
        return decodeHex(_this, start, length);
    }

    private static final byte[] decodeHex(String input, int start, int length) throws IOException {
        // Checked before any parsing, so "ABC" fails here even though each character is valid.
        if (length % 2 != 0) {
            throw new IOException("Wrong amount of chars in command [" + input + ']');
        }


        try {
            List<Integer> destination = new ArrayList<>();

            for (int item = 0; item < length / 2; item++) {
                int head = start + 2 * item;
                int tail = start + 1 + 2 * item;
                // High digit times 16 plus low digit: "1f" gives 1*16+15 = 31. Values above 127
                // wrap when narrowed to byte, so "FF" becomes -1.
                int value = hexDigit(input.charAt(head)) * 16 +
                        hexDigit(input.charAt(tail));
                destination.add(value);
            }

            byte[] result = new byte[length / 2];

            int i = 0;
            for (Integer datum : destination) {
                result[i] = datum.byteValue();
                ++i;
            }

            return result;
        } catch (NumberFormatException e) {
            throw new IOException("Command [" + input + "] contains invalid character", e);
        }
    }

    public static byte[] decode$default(String input, int start, int length, int mask, Object marker) throws IOException {
        // Bit 2 sets start to 0 and bit 4 sets length to the whole string; fromHex passes 6 to
        // decode the entire input.
        if ((mask & 2) != 0) {
            start = 0;
        }

        if ((mask & 4) != 0) {
            length = input.length();
        }

        return decodeHex(input, start, length);
    }

    private static final int hexDigit(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        throw new NumberFormatException("Character " + c + " is not a HEX digit");
    }
}
