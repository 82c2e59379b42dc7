package storage;

/** The account uuid kept beside the session, and clearing the whole session. */
public final class StorageHelper {
    private static final String UUID = "ACCOUNT_UUID";

    private StorageHelper() {
    }

    public static String readUuid(AuthStorage storage) {
        return storage.getString(UUID);
    }

    public static void writeUuid(StorageEditor editor, String uuid) {
        editor.putString(UUID, uuid);
    }

    public static void clearStorage(StorageEditor editor) {
        editor.clear();
    }
}
