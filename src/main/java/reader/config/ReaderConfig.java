/*
 * Describes a reader configuration: a name, a version, a timestamp, PinBypassSupport and
 * UpdateStatus values, and a map of named records. Factory.create builds one from a
 * ReaderSoftwareInfo. Factory.deserialize rebuilds one from the bytes ReaderConfigImpl.serialize
 * produces, taking the other values as arguments because those bytes hold only the map.
 */
package reader.config;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.SerializableRecord;

public interface ReaderConfig {

    public static final Factory FACTORY = Factory.INSTANCE;

    String getName();

    PinBypassSupport getPinBypassSupport();

    Map<String, SerializableRecord> getAll();

    /** The named command blocks under the name the descriptors registry reads them by. */
    default Map<String, SerializableRecord> getRecords() {
        return getAll();
    }

    long getTimestamp();

    UpdateStatus getUpdateStatus();

    String getVersion();

    byte[] serialize();

    public static final class Factory {

        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public final ReaderConfig create(long timestamp, ReaderSoftwareInfo info, PinBypassSupport pinBypassSupport, UpdateStatus updateStatus, Map<String, ? extends SerializableRecord> all) {
            // The name comes from the software version name of info and the version from its
            // firmware version.
            return new ReaderConfigImpl(timestamp, info.getSoftwareVersionName(), info.getFirmwareVersion(), pinBypassSupport, updateStatus, all);
        }

        public final ReaderConfig deserialize(long timestamp, String name, String version, PinBypassSupport pinBypassSupport, UpdateStatus updateStatus, byte[] data) throws IOException {
            // A LinkedHashMap keeps entries in the order they were read, which matches the order
            // serialize wrote them.
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            try (DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data))) {
                // The entry count is stored as one unsigned byte.
                int remaining = (dataInputStream.readByte() & 0xff) - 1;
                // A count byte of 0 gives remaining -1 and an empty map. A count of 3 gives
                // remaining 2 and reads three key/record pairs, stopping when remaining reaches 0.
                // Short data makes readUTF throw, and try-with-resources closes the stream either
                // way.
                if (remaining >= 0) {
                    while (true) {
                        String utf = dataInputStream.readUTF();
                        linkedHashMap.put(utf, SerializableRecord.instance.read(dataInputStream));
                        if (remaining == 0) {
                            break;
                        }
                        remaining--;
                    }
                }
                return new ReaderConfigImpl(timestamp, name, version, pinBypassSupport, updateStatus, linkedHashMap);
            }
        }
    }
}
