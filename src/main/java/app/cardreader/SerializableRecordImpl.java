package app.cardreader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of commands. Layout: whether it has a name (a boolean), the name if so (modified
 * UTF-8), the command count (unsigned short), then each command as Command.writeTo writes it. A
 * backend's named block without its own conversation context has none (NamedBlockParser).
 */
public final class SerializableRecordImpl implements SerializableRecord {

    private final List<Command> entries;
    private final String name;

    public SerializableRecordImpl(List<? extends Command> entries, String name) {
        this.entries = new ArrayList<>(entries);
        this.name = name;
    }

    @Override
    public List<Command> getEntries() {
        return this.entries;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void writeTo(DataOutputStream stream) throws IOException {
        stream.writeBoolean(this.name != null);
        if (this.name != null) {
            stream.writeUTF(this.name);
        }
        stream.writeShort(this.entries.size());
        for (Command command : this.entries) {
            command.writeTo(stream);
        }
    }

    @Override
    public String toString() {
        return "SerializableRecord(" + this.name + ", " + this.entries.size() + " commands)";
    }

    public static final class Companion {
        public static SerializableRecord read(DataInputStream stream) throws IOException {
            String name = stream.readBoolean() ? stream.readUTF() : null;
            int count = stream.readUnsignedShort();
            List<Command> entries = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                entries.add(Command.FACTORY.read(stream));
            }
            return new SerializableRecordImpl(entries, name);
        }

        private Companion() {
        }
    }
}
