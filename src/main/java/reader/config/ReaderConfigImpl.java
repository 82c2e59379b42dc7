/*
 * Holds one reader configuration in final fields set by the constructor. It writes its record map
 * to bytes in the layout ReaderConfig.Factory.deserialize reads: one count byte, then for each
 * entry a modified UTF-8 key followed by the record's own encoding.
 */
package reader.config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Map;

import app.cardreader.SerializableRecord;

public final class ReaderConfigImpl implements ReaderConfig {

    private final Map<String, SerializableRecord> entries;

    private final String name;

    private final PinBypassSupport pinBypassSupport;
    private final long timestamp;

    private final UpdateStatus updateStatus;

    private final String version;

    public ReaderConfigImpl(long timestamp, String name, String version, PinBypassSupport pinBypassSupport, UpdateStatus updateStatus, Map<String, ? extends SerializableRecord> entries) {
        this.timestamp = timestamp;
        this.name = name;
        this.version = version;
        this.pinBypassSupport = pinBypassSupport;
        this.updateStatus = updateStatus;
        // Keeps the caller's map itself rather than a copy, so later changes to that map show up
        // in getAll() and in serialize().
        this.entries = (Map<String, SerializableRecord>) entries;
    }

    @Override // reader.config.ReaderConfig
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override // reader.config.ReaderConfig
    public String getName() {
        return this.name;
    }

    @Override // reader.config.ReaderConfig
    public String getVersion() {
        return this.version;
    }

    @Override // reader.config.ReaderConfig
    public PinBypassSupport getPinBypassSupport() {
        return this.pinBypassSupport;
    }

    @Override // reader.config.ReaderConfig
    public UpdateStatus getUpdateStatus() {
        return this.updateStatus;
    }

    @Override // reader.config.ReaderConfig
    public Map<String, SerializableRecord> getAll() {
        return this.entries;
    }

    @Override // reader.config.ReaderConfig
    public byte[] serialize() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // writeByte keeps only the low eight bits of the size, the same width deserialize
            // reads back with & 0xff.
            dataOutputStream.writeByte(getAll().size());
            // Entries are written in the map's iteration order, which deserialize restores into
            // its LinkedHashMap.
            for (Map.Entry<String, SerializableRecord> entry : getAll().entrySet()) {
                String key = entry.getKey();
                SerializableRecord value = entry.getValue();
                dataOutputStream.writeUTF(key);
                value.writeTo(dataOutputStream);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable thrown) {
            // Any failure, including an IOException from writeTo, is rethrown unchanged; the throw
            // keyword here never runs because sneakyThrow throws first.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception unchanged, since serialize() declares no checked exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
