/*
 * Record with a name and a list of commands that can write itself to a data stream; the companion
 * builds one from entries and a name, or reads one back, both through SerializableRecordImpl.
 */
package app.cardreader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public interface SerializableRecord {
    public static final Companion instance = Companion.instance;

    List<Command> getEntries();
    String getName();

    void writeTo(DataOutputStream stream) throws IOException;

    public static final class Companion {

        public static final Companion instance = new Companion();

        private Companion() {
        }

        public final SerializableRecord create(final List<? extends Command> entries, final String name) {
            return new SerializableRecordImpl(entries, name);
        }

        public final SerializableRecord read(DataInputStream stream) throws IOException {
            return SerializableRecordImpl.Companion.read(stream);
        }
    }
}
