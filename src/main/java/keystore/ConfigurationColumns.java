/*
 * SqlConfigurationDao.load reads these columns by position, so reordering them breaks its indexes.
 */
package keystore;

public final class ConfigurationColumns {
    private static final String[] projection = {"update_time", "software_update", "pin_by_pass", "commands", "software_version", "firmware_version", "user_info_hash"};

    public static final String[] getProjection() {
        return projection;
    }
}
