package keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import app.cardreader.Command;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last firmware update fetched for each reader, so an interrupted update resumes
 * without asking the backend again.
 */
public interface ReaderRepository {

    Factory Companion = new Factory();

    /** The update stored for the reader tag, or null. */
    ReaderSnapshot load(String readerTag);

    void save(String readerTag, ReaderSnapshot update);

    final class Factory {
        private Factory() {
        }

        public ReaderRepository create(Context context) {
            return new Preferences(context.getSharedPreferences("reader-updates", Context.MODE_PRIVATE));
        }
    }

    /** Each update is one preference: name, tag and packets, written as Command.writeTo writes them. */
    final class Preferences implements ReaderRepository {
        private final SharedPreferences preferences;

        Preferences(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public ReaderSnapshot load(String readerTag) {
            String stored = preferences.getString(readerTag, null);
            if (stored == null) {
                return null;
            }
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
                String name = in.readUTF();
                String tag = in.readUTF();
                int count = in.readInt();
                List<Command> packets = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    packets.add(Command.FACTORY.read(in));
                }
                return new ReaderSnapshot(name, packets, tag);
            } catch (IOException | IllegalArgumentException e) {
                return null;
            }
        }

        @Override
        public void save(String readerTag, ReaderSnapshot update) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(update.getName());
                out.writeUTF(update.getTag());
                out.writeInt(update.getReaders().size());
                for (Command packet : update.getReaders()) {
                    packet.writeTo(out);
                }
                preferences.edit().putString(readerTag, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
