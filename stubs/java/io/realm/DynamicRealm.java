package io.realm;

import java.io.Closeable;

/**
 * Stand-in for io.realm.DynamicRealm (in-memory Realm, see Realm.java): the schema-by-name view of
 * a Realm that migrations work on. Objects written through it stay as DynamicRealmObjects until a
 * typed Realm reads their class, and then become model objects field by field.
 */
public class DynamicRealm implements Closeable {

    final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    /** Opens the file without a migration; a new file takes the configuration's version. */
    public static synchronized DynamicRealm getInstance(RealmConfiguration configuration) {
        RealmStore store = Realm.open(configuration);
        if (store.version < 0) store.version = configuration.getSchemaVersion();
        return new DynamicRealm(store);
    }

    public RealmSchema getSchema() {
        return store.schema;
    }

    public long getVersion() {
        return store.version;
    }

    public DynamicRealmObject createObject(String className) {
        RealmObjectSchema schema = store.schema.get(className);
        if (schema == null) throw new IllegalArgumentException("Class not found: " + className);
        if (schema.primaryKey != null) throw new IllegalArgumentException(className + " has a primary key, use 'createObject(String, Object)' instead.");
        DynamicRealmObject obj = new DynamicRealmObject(schema);
        store.dynamic.get(className).add(obj);
        return obj;
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        RealmObjectSchema schema = store.schema.get(className);
        if (schema == null) throw new IllegalArgumentException("Class not found: " + className);
        DynamicRealmObject obj = new DynamicRealmObject(schema);
        if (schema.primaryKey == null) throw new IllegalArgumentException(className + " has no primary key.");
        obj.set(schema.primaryKey, primaryKeyValue);
        store.dynamic.get(className).add(obj);
        return obj;
    }

    @Override
    public void close() {
    }
}
