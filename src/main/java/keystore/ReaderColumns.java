/*
 * SqlReaderDao.listReaders reads these columns by position, so their order must match its indexes.
 */
package keystore;

public final class ReaderColumns {
    private static final String[] projection = {"tag", "name", "model", "color", "serial", "pa_version_code", "pa_version_name", "fw_version", "ble_version", "hw_capabilities"};

    public static final String[] getProjection() {
        return projection;
    }
}
