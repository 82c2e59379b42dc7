/*
 * Turns a bit stream held in a zxing BitArray into text by reading codes of varying width in three
 * modes kept in the shared ReaderAction: digit pairs in decodeBinary, alphanumerics in
 * decodeAlpha, and punctuation in decodePunct when the state reports ISO/IEC 646. decodeText
 * drives the work. Each decodeChunk clears the shared buffer, seeds it with any digit carried over
 * from the previous chunk, and runs decodeSegment, which dispatches on the mode until a block
 * finishes or stops advancing. A mode changes inside a decode method when its latch check fails
 * and a terminator pattern follows. The buffer and state are reused across chunks, so calls on one
 * instance must not overlap.
 */
package app.decoder;

final class StreamDecoder {

    /**
     * Holds the current bit position and mode; the decode methods advance and switch it.
     */
    private final ReaderAction state = new ReaderAction();
    private final com.google.zxing.common.BitArray bits;
    /**
     * Collects the characters of the current chunk; decodeChunk clears it at the start of each
     * chunk.
     */
    private final StringBuilder buffer = new StringBuilder();

    StreamDecoder(com.google.zxing.common.BitArray bitSource) {
        this.bits = bitSource;
    }

    int readBitsAt(int position, int bitCount) {
        return readBits(this.bits, position, bitCount);
    }

    // Reads bitCount bits starting at position as a big-endian unsigned value.
    static int readBits(com.google.zxing.common.BitArray bitSource, int position, int bitCount) {
        int value = 0;
        // For example, the bits 1,0,1 with bitCount 3 set 1<<2 and 1<<0, which gives 5. There is
        // no bounds check here, so callers check the size first.
        for (int i = 0; i < bitCount; i++) {
            if (bitSource.get(position + i)) {
                value |= 1 << ((bitCount - i) - 1);
            }
        }
        return value;
    }

    /**
     * True only when three bits fit and all of them are zero. With fewer than three bits left the
     * result is false.
     */
    private boolean isTerminator(int position) {
        int end = position + 3;
        if (end > this.bits.getSize()) {
            return false;
        }
        for (int i = position; i < end; i++) {
            if (this.bits.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the pattern 0,0,1,0,0. Bits beyond the end are skipped, so a cut-off tail such as
     * 0,0 at the very end still matches; at least one bit must remain.
     */
    private boolean isBinaryTerminator(int position) {
        if (position + 1 > this.bits.getSize()) {
            return false;
        }
        for (int offset = 0; offset < 5; offset++) {
            int index = offset + position;
            if (index >= this.bits.getSize()) {
                break;
            }
            if (offset != 2) {
                if (this.bits.get(index)) {
                    return false;
                }
            } else if (!this.bits.get(position + 2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Up to four zero bits match, and a shorter run at the end counts too, for example a single 0
     * as the last bit.
     */
    private boolean isZeroRun(int position) {
        if (position + 1 > this.bits.getSize()) {
            return false;
        }
        for (int offset = 0; offset < 4; offset++) {
            int index = offset + position;
            if (index >= this.bits.getSize()) {
                break;
            }
            if (this.bits.get(index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A 5-bit value of 5..15 covers the digits and '$'. A 6-bit value of 16..31 already starts
     * with a 5-bit value of 8..15, so the second check only adds 32..62, exactly the range
     * readAlphaChar accepts.
     */
    private boolean isAlphaLatch(int position) {
        if (position + 5 > this.bits.getSize()) {
            return false;
        }
        int fiveBitValue = readBitsAt(position, 5);
        if (fiveBitValue >= 5 && fiveBitValue < 16) {
            return true;
        }
        if (position + 6 > this.bits.getSize()) {
            return false;
        }
        int sixBitValue = readBitsAt(position, 6);
        if (sixBitValue < 16 || sixBitValue >= 63) {
            return false;
        }
        return true;
    }

    /**
     * The accepted ranges match readPunctChar: 5 bits 5..15, 7 bits 64..115 and 8 bits 232..252.
     */
    private boolean isPunctLatch(int position) {
        if (position + 5 > this.bits.getSize()) {
            return false;
        }
        int fiveBitValue = readBitsAt(position, 5);
        if (fiveBitValue >= 5 && fiveBitValue < 16) {
            return true;
        }
        if (position + 7 > this.bits.getSize()) {
            return false;
        }
        int sevenBitValue = readBitsAt(position, 7);
        if (sevenBitValue >= 64 && sevenBitValue < 116) {
            return true;
        }
        if (position + 8 > this.bits.getSize()) {
            return false;
        }
        int eightBitValue = readBitsAt(position, 8);
        if (eightBitValue < 232 || eightBitValue >= 253) {
            return false;
        }
        return true;
    }

    /**
     * With fewer than 7 bits left, a block is accepted whenever 4 bits remain, to suit the short
     * header in readBlockHeader. Otherwise any 1 in the first four bits starts a block, and 0000
     * is left for isZeroRun.
     */
    private boolean isBinaryLatch(int position) {
        if (position + 7 > this.bits.getSize()) {
            return position + 4 <= this.bits.getSize();
        }
        int end = position + 3;
        for (int i = position; i < end; i++) {
            if (this.bits.get(i)) {
                return true;
            }
        }
        return this.bits.get(end);
    }

    /**
     * Reads alphanumeric characters until a separator finishes the chunk or the latch fails. A
     * following three-zero terminator switches to numeric mode, and a 00100 pattern switches to
     * ISO/IEC 646. Otherwise the result is unfinished.
     */
    private DecodeState decodeAlpha() {
        while (isAlphaLatch(this.state.getPosition())) {
            DecodedChar alphaChar = readAlphaChar(this.state.getPosition());
            this.state.setPosition(alphaChar.getNewPosition());
            if (alphaChar.isSeparator()) {
                PaymentRequest information = new PaymentRequest(this.state.getPosition(), this.buffer.toString());
                return new DecodeState(information, true);
            }
            this.buffer.append(alphaChar.getValue());
        }
        if (isTerminator(this.state.getPosition())) {
            this.state.incrementPosition(3);
            this.state.setNumeric();
        } else if (isBinaryTerminator(this.state.getPosition())) {
            // A cut-off pattern at the end is clamped. For example, with size 20 and position 17,
            // the position becomes 20 rather than 22.
            if (this.state.getPosition() + 5 < this.bits.getSize()) {
                this.state.incrementPosition(5);
            } else {
                this.state.setPosition(this.bits.getSize());
            }
            this.state.setIsoIec646();
        }
        return new DecodeState(false);
    }

    /**
     * For example, 5 bits of 5 give char 48 ('0') and 14 give '9'. 6 bits of 32 give 65 ('A') and
     * 57 give 'Z'. The returned position moves past exactly the bits read.
     */
    private DecodedChar readAlphaChar(int position) {
        int fiveBitValue = readBitsAt(position, 5);
        if (fiveBitValue == 15) {
            return new DecodedChar(position + 5, '$');
        }
        if (fiveBitValue >= 5 && fiveBitValue < 15) {
            return new DecodedChar(position + 5, (char) ((fiveBitValue + 48) - 5));
        }
        int sixBitValue = readBitsAt(position, 6);
        if (sixBitValue >= 32 && sixBitValue < 58) {
            return new DecodedChar(position + 6, (char) (sixBitValue + 33));
        }
        char value;
        switch (sixBitValue) {
            case 58:
                value = '*';
                break;
            case 59:
                value = ',';
                break;
            case 60:
                value = '-';
                break;
            case 61:
                value = '.';
                break;
            case 62:
                value = '/';
                break;
            default:
                throw new IllegalStateException("Decoding invalid alphanumeric value: " + sixBitValue);
        }
        return new DecodedChar(position + 6, value);
    }

    /**
     * Seven bits minus 8, split by 11 into two digits. For example, 20 gives 12 and then (1, 1),
     * and 118 gives 110 and then (10, 0). Near the end, only 4 bits are read and the position
     * jumps to the end: 0 gives (10, 10) and 5 gives (4, 10).
     */
    private DecodedPair readBlockHeader(int position) throws com.google.zxing.FormatException {
        int end = position + 7;
        if (end > this.bits.getSize()) {
            int fourBitValue = readBitsAt(position, 4);
            if (fourBitValue == 0) {
                return new DecodedPair(this.bits.getSize(), 10, 10);
            }
            return new DecodedPair(this.bits.getSize(), fourBitValue - 1, 10);
        }
        int sevenBitValue = readBitsAt(position, 7) - 8;
        return new DecodedPair(end, sevenBitValue / 11, sevenBitValue % 11);
    }

    /**
     * Both digits are appended unless a separator is flagged. When the first digit is flagged, the
     * second digit is returned as the remaining value, unless it is flagged too, and decodeText
     * then feeds it into the next chunk. Four zeros after the last block switch to alphanumeric
     * mode.
     */
    private DecodeState decodeBinary() throws com.google.zxing.FormatException {
        while (isBinaryLatch(this.state.getPosition())) {
            DecodedPair pair = readBlockHeader(this.state.getPosition());
            this.state.setPosition(pair.getNewPosition());
            if (pair.isFirstSeparator()) {
                PaymentRequest information = pair.isSecondSeparator()
                        ? new PaymentRequest(this.state.getPosition(), this.buffer.toString())
                        : new PaymentRequest(this.state.getPosition(), this.buffer.toString(), pair.getSecondDigit());
                return new DecodeState(information, true);
            }
            this.buffer.append(pair.getFirstDigit());
            if (pair.isSecondSeparator()) {
                PaymentRequest information = new PaymentRequest(this.state.getPosition(), this.buffer.toString());
                return new DecodeState(information, true);
            }
            this.buffer.append(pair.getSecondDigit());
        }
        if (isZeroRun(this.state.getPosition())) {
            this.state.setAlpha();
            this.state.incrementPosition(4);
        }
        return new DecodeState(false);
    }

    /**
     * Works like decodeAlpha, but the 00100 pattern switches back to alphanumeric mode instead of
     * ISO/IEC 646.
     */
    private DecodeState decodePunct() throws com.google.zxing.FormatException {
        while (isPunctLatch(this.state.getPosition())) {
            DecodedChar punctChar = readPunctChar(this.state.getPosition());
            this.state.setPosition(punctChar.getNewPosition());
            if (punctChar.isSeparator()) {
                PaymentRequest information = new PaymentRequest(this.state.getPosition(), this.buffer.toString());
                return new DecodeState(information, true);
            }
            this.buffer.append(punctChar.getValue());
        }
        if (isTerminator(this.state.getPosition())) {
            this.state.incrementPosition(3);
            this.state.setNumeric();
        } else if (isBinaryTerminator(this.state.getPosition())) {
            if (this.state.getPosition() + 5 < this.bits.getSize()) {
                this.state.incrementPosition(5);
            } else {
                this.state.setPosition(this.bits.getSize());
            }
            this.state.setAlpha();
        }
        return new DecodeState(false);
    }

    /**
     * For example, 7 bits of 64 give 65 ('A'), 89 give 'Z', 90 give 97 ('a') and 115 give 'z'. An
     * unknown 8-bit code raises FormatException, whereas readAlphaChar throws
     * IllegalStateException.
     */
    private DecodedChar readPunctChar(int position) throws com.google.zxing.FormatException {
        char value;
        int fiveBitValue = readBitsAt(position, 5);
        if (fiveBitValue == 15) {
            return new DecodedChar(position + 5, '$');
        }
        if (fiveBitValue >= 5 && fiveBitValue < 15) {
            return new DecodedChar(position + 5, (char) ((fiveBitValue + 48) - 5));
        }
        int sevenBitValue = readBitsAt(position, 7);
        if (sevenBitValue >= 64 && sevenBitValue < 90) {
            return new DecodedChar(position + 7, (char) (sevenBitValue + 1));
        } else if (sevenBitValue >= 90 && sevenBitValue < 116) {
            return new DecodedChar(position + 7, (char) (sevenBitValue + 7));
        } else {
            switch (readBitsAt(position, 8)) {
                case 232:
                    value = '!';
                    break;
                case 233:
                    value = '\"';
                    break;
                case 234:
                    value = '%';
                    break;
                case 235:
                    value = '&';
                    break;
                case 236:
                    value = '\'';
                    break;
                case 237:
                    value = '(';
                    break;
                case 238:
                    value = ')';
                    break;
                case 239:
                    value = '*';
                    break;
                case 240:
                    value = '+';
                    break;
                case 241:
                    value = ',';
                    break;
                case 242:
                    value = '-';
                    break;
                case 243:
                    value = '.';
                    break;
                case 244:
                    value = '/';
                    break;
                case 245:
                    value = ':';
                    break;
                case 246:
                    value = ';';
                    break;
                case 247:
                    value = '<';
                    break;
                case 248:
                    value = '=';
                    break;
                case 249:
                    value = '>';
                    break;
                case 250:
                    value = '?';
                    break;
                case 251:
                    value = '_';
                    break;
                case 252:
                    value = ' ';
                    break;
                default:
                    throw com.google.zxing.FormatException.getFormatInstance();
            }
            return new DecodedChar(position + 8, value);
        }
    }

    /**
     * Only chunks whose text Pedido.lookup maps to a non-null value add to the builder. A carried
     * digit is turned into a String so that decodeChunk can seed the next buffer with it.
     */
    String decodeText(StringBuilder builder, int position) throws com.google.zxing.FormatException, com.google.zxing.NotFoundException {
        String remaining = null;
        while (true) {
            PaymentRequest information = decodeChunk(position, remaining);
            String parsed = Pedido.lookup(information.getText());
            if (parsed != null) {
                builder.append(parsed);
            }
            remaining = information.hasRemaining() ? String.valueOf(information.getRemainingValue()) : null;
            // Stop once a chunk no longer advances the position.
            if (position == information.getNewPosition()) {
                return builder.toString();
            }
            position = information.getNewPosition();
        }
    }

    /**
     * Prefilling the buffer with the carried digit joins a digit pair that a separator split
     * across two chunks.
     */
    PaymentRequest decodeChunk(int position, String remaining) throws com.google.zxing.FormatException {
        this.buffer.setLength(0);
        if (remaining != null) {
            this.buffer.append(remaining);
        }
        this.state.setPosition(position);
        PaymentRequest decodeSegment = decodeSegment();
        if (decodeSegment != null && decodeSegment.hasRemaining()) {
            return new PaymentRequest(this.state.getPosition(), this.buffer.toString(), decodeSegment.getRemainingValue());
        }
        return new PaymentRequest(this.state.getPosition(), this.buffer.toString());
    }

    /**
     * The mode is checked again on every pass, so a switch made inside one block decides which
     * method reads the next block.
     */
    private PaymentRequest decodeSegment() throws com.google.zxing.FormatException {
        DecodeState decodeState;
        int startPosition;
        while (true) {
            startPosition = this.state.getPosition();
            if (this.state.isAlpha()) {
                decodeState = decodeAlpha();
            } else if (this.state.isIsoIec646()) {
                decodeState = decodePunct();
            } else {
                decodeState = decodeBinary();
            }
            // Keep decoding blocks only while they advance and none has finished.
            if (startPosition == this.state.getPosition() || decodeState.isFinished()) {
                break;
            }
        }
        return decodeState.getDecodedInformation();
    }
}
