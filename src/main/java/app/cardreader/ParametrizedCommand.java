/*
 * Represents a command as an ordered list of blocks: raw bytes copied as they are, and named
 * parameter slots of fixed byte width. The constructor sums the total length once, and build()
 * later uses it to size its output. CommandParser creates commands from JSON with bracketed
 * parameter names, from a plain hex string, or from the binary form writeTo produces, so read and
 * writeTo must keep the same layout. builder() returns an inner builder tied to this command; it
 * collects values by name and writes each one into its slot.
 */
package app.cardreader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParametrizedCommand implements Command {
    private final List<CommandBlock> blocks;
    private final boolean checksum;
    /**
     * The sum of every block's byte length, fixed at construction; build allocates exactly this
     * many bytes.
     */
    private final int length;

    public static final CommandParser PARSER = new CommandParser(null);

    public interface CommandBlock {
    }

    public ParametrizedCommand(List list, boolean checksum, DefaultConstructorMarker marker) {
        this((List<? extends CommandBlock>) list, checksum);
    }

    @SuppressWarnings("unchecked")
    private ParametrizedCommand(List<? extends CommandBlock> list, boolean checksum) {
        this.blocks = (List<CommandBlock>) list;
        this.checksum = checksum;
        // Example: a 1-byte raw block, a 3-byte parameter and another 1-byte raw block give length
        // 5.
        List<Integer> lengths = new ArrayList<>(list.size());
        for (CommandBlock commandBlock : list) {
            int blockLength;
            if (commandBlock instanceof RawBlock) {
                blockLength = ((RawBlock) commandBlock).getData().length;
            } else {
                if (!(commandBlock instanceof ParameterBlock)) {
                    // Only RawBlock and ParameterBlock are handled here; writeTo and build reject
                    // any other block the same way.
                    throw new AssertionError("Unsupported command block " + commandBlock.getClass().getSimpleName());
                }
                blockLength = ((ParameterBlock) commandBlock).getLength();
            }
            lengths.add(blockLength);
        }
        int total = 0;
        for (Integer blockLength : lengths) {
            total += blockLength;
        }
        this.length = total;
    }

    public boolean getChecksum() {
        return this.checksum;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        // Layout: the checksum flag, the block count as one byte, then for each block either tag
        // 1, an unsigned-short length and the bytes, or tag 2, the name in modified UTF-8 and an
        // int length. read expects exactly this order.
        out.writeBoolean(getChecksum());
        // Only the low 8 bits are written, and read takes them back as a value from 0 to 255.
        out.writeByte(this.blocks.size());
        for (CommandBlock commandBlock : this.blocks) {
            if (commandBlock instanceof RawBlock) {
                out.writeByte(1);
                RawBlock rawBlock = (RawBlock) commandBlock;
                // Read back as an unsigned short, so raw lengths from 0 to 65535 come back
                // unchanged.
                out.writeShort(rawBlock.getData().length);
                out.write(rawBlock.getData());
            } else {
                if (!(commandBlock instanceof ParameterBlock)) {
                    throw new AssertionError("Unsupported command block " + commandBlock.getClass().getSimpleName());
                }
                out.writeByte(2);
                ParameterBlock parameterBlock = (ParameterBlock) commandBlock;
                out.writeUTF(parameterBlock.getName());
                out.writeInt(parameterBlock.getLength());
            }
        }
    }

    @Override
    public CommandBuilder builder() {
        // The builder takes only the checksum flag; its build() reads this command's blocks and
        // length through the enclosing instance.
        return new ParametrizedCommandBuilder(getChecksum());
    }


    public static final class RawBlock implements CommandBlock {
        private final byte[] data;

        public RawBlock(byte[] data) {
            this.data = data;
        }

        public final byte[] getData() {
            return this.data;
        }
    }

    public static final class ParameterBlock implements CommandBlock {
        private final String name;
        private final int length;

        public ParameterBlock(String name, int length) {
            this.name = name;
            this.length = length;
        }

        public final String getName() {
            return this.name;
        }

        public final int getLength() {
            return this.length;
        }
    }

    public static final class CommandParser {
        private CommandParser() {
        }

        public CommandParser(DefaultConstructorMarker marker) {
            this();
        }

        /** Splits the HEX string into raw blocks and bracketed parameter names, e.g. "0A[AMOUNT]FF". */
        public final Command fromJson(JSONObject json) throws IOException, JSONException {
            // A missing or null HEX is an error. PARAMETERS and HAS_CHECKSUM are optional, and the
            // flag defaults to false.
            if (!json.has("HEX") || json.isNull("HEX")) {
                throw new IOException("Mandatory field HEX does not exist in the command block");
            }
            ArrayList<CommandBlock> blocks = new ArrayList<>();
            String hex = json.getString("HEX");
            JSONObject parameters = json.optJSONObject("PARAMETERS");
            boolean hasChecksum = json.optBoolean("HAS_CHECKSUM", false);
            int start = 0;
            int position = 0;
            // State 0 means outside brackets reading hex, and state 1 means inside a parameter
            // name. start marks where the current raw run or name began.
            int state = 0;
            while (position < hex.length()) {
                int fixedLength = 0;
                if (state != 0) {
                    if (state == 1 && hex.charAt(position) == ']') {
                        // An empty name such as "[]" is a syntax error.
                        if (start >= position) {
                            throw new IOException("Syntax error in parametrized command");
                        }
                        String name = hex.substring(start, position);
                        JSONObject parameter = parameters != null ? parameters.optJSONObject(name) : null;
                        if (parameter != null) {
                            // FIXED_LENGTH counts hex characters and is halved to bytes, so 12
                            // gives 6 and an odd 5 gives 2. A name missing from PARAMETERS, or one
                            // without the field, gets width 0.
                            fixedLength = parameter.optInt("FIXED_LENGTH");
                        }
                        blocks.add(new ParameterBlock(name, fixedLength / 2));
                        start = position + 1;
                        state = 0;
                    }
                } else if (hex.charAt(position) == '[') {
                    // Flushes the hex before '[' as a raw block. Two parameters back to back
                    // produce no empty raw block between them.
                    if (start < position) {
                        blocks.add(new RawBlock(HexCodec.decode(hex, start, position - start)));
                    }
                    start = position + 1;
                    state = 1;
                }
                position++;
            }
            // Hex after the last ']' becomes the final raw block; text after a '[' that is never
            // closed is not added as any block.
            if (state == 0 && start < position) {
                blocks.add(new RawBlock(HexCodec.decode(hex, start, position - start)));
            }
            return new ParametrizedCommand(blocks, hasChecksum, (DefaultConstructorMarker) null);
        }

        public final ParametrizedCommand fromHex(String hex, boolean hasChecksum) throws IOException {
            // Mask 6 makes decode$default use start 0 and the full string length, so the whole
            // input becomes a single raw block with no parameters.
            return new ParametrizedCommand(Collections.singletonList(new RawBlock(HexCodec.decode$default(hex, 0, 0, 6, null))), hasChecksum, null);
        }

        public final ParametrizedCommand read(DataInputStream input) throws IOException {
            boolean hasChecksum = input.readBoolean();
            int count = input.readUnsignedByte();
            ArrayList<CommandBlock> blocks = new ArrayList<>();
            while (--count >= 0) {
                int tag = input.readUnsignedByte();
                if (tag != 1) {
                    if (tag == 2) {
                        blocks.add(new ParameterBlock(input.readUTF(), input.readInt()));
                    } else {
                        // Any tag other than 1 or 2 stops the read, and blocks already parsed are
                        // discarded.
                        throw new IOException("Unsupported command tag " + Integer.valueOf(tag));
                    }
                } else {
                    byte[] data = new byte[input.readUnsignedShort()];
                    input.readFully(data);
                    blocks.add(new RawBlock(data));
                }
            }
            return new ParametrizedCommand(blocks, hasChecksum, (DefaultConstructorMarker) null);
        }
    }

    public final class ParametrizedCommandBuilder implements CommandBuilder {
        private final boolean checksum;
        /**
         * Keyed by name in insertion order, and setting the same name again replaces its value.
         * Names with no slot in the command are kept but never written.
         */
        private final Map<String, Object> values;

        public ParametrizedCommandBuilder(boolean checksum) {
            this.checksum = checksum;
            this.values = new LinkedHashMap<>();
        }

        @Override
        public boolean hasChecksum() {
            return this.checksum;
        }

        /**
         * Ignores the slot width: a Byte value fills only the first byte of its slot.
         */
        private void writeByte(byte data, byte[] dst, int offset) {
            dst[offset] = data;
        }

        /** Writes the value big-endian, right-aligned in the field, truncated to its length. */
        private void writeInt(int data, byte[] dst, int offset, int length) {
            int remaining = data;
            int index = offset + length - 1;
            // Example: 0x1234 in a 3-byte slot writes 00 12 34, and in a 1-byte slot only 34. At
            // most 4 bytes are written, so wider slots keep their leading zeros from the fresh
            // array.
            for (int count = 0; count < 4 && index >= offset; count++) {
                dst[index] = (byte) (remaining & 255);
                remaining >>= 8;
                index--;
            }
        }

        /** Writes the value big-endian, right-aligned in the field, truncated to its length. */
        private void writeLong(long data, byte[] dst, int offset, int length) {
            long remaining = data;
            int index = offset + length - 1;
            // Same scheme with up to 8 bytes. The shift is signed, so -1 in a 3-byte slot gives FF
            // FF FF.
            for (int count = 0; count < 8 && index >= offset; count++) {
                dst[index] = (byte) (remaining & 255);
                remaining >>= 8;
                index--;
            }
        }

        private void writeParameter(String name, byte[] dst, int offset, int length) {
            try {
                Object obj = this.values.get(name);
                if (obj == null) {
                    // An unassigned parameter is an error rather than a run of zeros; the
                    // IOException escapes unchecked through sneakyThrow.
                    throw new IOException("Value for " + name + " parameter was not assigned");
                }
                if (obj instanceof Byte) {
                    writeByte(((Number) obj).byteValue(), dst, offset);
                    return;
                }
                if (obj instanceof Integer) {
                    writeInt(((Number) obj).intValue(), dst, offset, length);
                    return;
                }
                if (obj instanceof Long) {
                    writeLong(((Number) obj).longValue(), dst, offset, length);
                } else {
                    if (!(obj instanceof ParameterValue)) {
                        throw new AssertionError("Unsupported type " + obj.getClass().getSimpleName() + " for parameter value");
                    }
                    ((ParameterValue) obj).write(dst, offset, length);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /** Rethrows checked exceptions without declaring them. */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as an unchecked type at the call site and the cast is erased, so the
            // original throwable propagates unchanged. The declared return is never reached, but
            // it lets callers write throw.
            throw (T) thrown;
        }

        @Override
        public ParametrizedCommandBuilder withIntParameter(String name, int value) {
            this.values.put(name, Integer.valueOf(value));
            return this;
        }

        @Override
        public ParametrizedCommandBuilder withParameter(String name, ParameterValue value) {
            this.values.put(name, value);
            return this;
        }

        @Override
        public byte[] build() {
            // Starts as all zeros; any parameter byte no write covers stays 0.
            byte[] result = new byte[ParametrizedCommand.this.length];
            int offset = 0;
            for (CommandBlock commandBlock : ParametrizedCommand.this.blocks) {
                int length = 0;
                if (commandBlock instanceof RawBlock) {
                    RawBlock rawBlock = (RawBlock) commandBlock;
                    System.arraycopy(rawBlock.getData(), 0, result, offset, rawBlock.getData().length);
                    length = rawBlock.getData().length;
                } else {
                    if (!(commandBlock instanceof ParameterBlock)) {
                        throw new AssertionError("Unsupported command block " + commandBlock.getClass().getSimpleName());
                    }
                    ParameterBlock parameterBlock = (ParameterBlock) commandBlock;
                    writeParameter(parameterBlock.getName(), result, offset, parameterBlock.getLength());
                    length = parameterBlock.getLength();
                }
                // Each block moves the offset forward by its own width, matching the lengths
                // summed in the constructor. Example: raw 0A, a 3-byte AMOUNT set to 0x1234 and
                // raw FF build 0A 00 12 34 FF.
                offset += length;
            }
            return result;
        }
    }
}
