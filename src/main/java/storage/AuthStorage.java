package storage;

/** Key-value storage of the signed-in session; changes go through an editor and commit together. */
public interface AuthStorage {
    String getString(String key);

    boolean getBoolean(String key, boolean defaultValue);

    StorageEditor edit();
}
