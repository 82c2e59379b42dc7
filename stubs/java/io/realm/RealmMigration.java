package io.realm;

/** Stand-in for io.realm.RealmMigration (in-memory Realm, see Realm.java). */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
