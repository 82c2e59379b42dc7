/*
 * Holds one record of a name, a label and start and end values, and serialises it to and from a
 * data stream. write emits the name and label as modified UTF-8, then the two longs. Reader.read
 * consumes them in the same order, so the two methods must change together.
 */
package app.payment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RecordEntry {
    /**
     * A single shared reader; it holds no state, so every caller can use it.
     */
    public static final Reader READER = new Reader(null);
    private final long endValue;
    private final String label;
    private final String name;
    private final long startValue;

    public static final class Reader {
        private Reader() {
        }

        public Reader(DefaultConstructorMarker marker) {
            this();
        }

        public final RecordEntry read(DataInputStream dataInputStream) throws IOException {
            // Must match write: name, label, start, end. A stream that ends early raises
            // EOFException.
            String name = dataInputStream.readUTF();
            String label = dataInputStream.readUTF();
            return new RecordEntry(name, label, dataInputStream.readLong(), dataInputStream.readLong());
        }
    }

    public RecordEntry(String name, String label, long startValue, long endValue) {
        this.name = name;
        this.label = label;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public final String getLabel() {
        return this.label;
    }

    public final long getEndValue() {
        return this.endValue;
    }

    public final long getStartValue() {
        return this.startValue;
    }

    public final String getName() {
        return this.name;
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // writeUTF throws UTFDataFormatException when a string encodes to more than 65535 bytes.
        dataOutputStream.writeUTF(this.name);
        dataOutputStream.writeUTF(this.label);
        dataOutputStream.writeLong(this.startValue);
        dataOutputStream.writeLong(this.endValue);
    }
}
