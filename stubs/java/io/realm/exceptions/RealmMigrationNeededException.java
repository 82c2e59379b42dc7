package io.realm.exceptions;

/** Stand-in for io.realm.exceptions.RealmMigrationNeededException (in-memory Realm, see Realm.java). */
public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String path, String message) {
        super(message + " (" + path + ")");
    }
}
