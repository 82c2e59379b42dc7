/*
 * Defines the paper type and power readout of a device, plus a shared parser that builds one from
 * a SparseArray of byte arrays keyed by integer ids.
 */
package app.state;

import android.util.SparseArray;
import app.cardreader.DeviceColor;

public interface PowerStatusSource {
    DeviceColor getPaperType();
    PowerState getPowerState();

    StatusParser parser = StatusParser.instance;

    static final class StatusParser {
        public static final StatusParser instance = new StatusParser();

        private StatusParser() {
        }

        public final PowerStatusSource parse(SparseArray<byte[]> sparseArray) {
            byte[] bArr;
            int i = 89;
            // Key 89 takes priority and 1271 is used only when 89 is absent. If neither key
            // exists, or the chosen entry holds null, parse returns null and does not fall back to
            // the other key.
            if (sparseArray.indexOfKey(89) < 0) {
                i = 1271;
                if (sparseArray.indexOfKey(1271) < 0) {
                    bArr = null;
                } else {
                    bArr = sparseArray.get(i);
                }
            } else {
                bArr = sparseArray.get(i);
            }
            if (bArr != null) {
                return new MirivoStatus(bArr);
            }
            return null;
        }
    }
}
