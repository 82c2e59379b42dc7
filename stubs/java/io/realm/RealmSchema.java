package io.realm;

import java.util.ArrayList;

/** Stand-in for io.realm.RealmSchema (in-memory Realm, see Realm.java): the classes by Realm name. */
public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public RealmObjectSchema create(String className) {
        if (store.dynamic.containsKey(className)) throw new IllegalArgumentException("Class already exists: " + className);
        store.dynamic.put(className, new ArrayList<DynamicRealmObject>());
        return new RealmObjectSchema(store, className);
    }

    /** null when the class is not in the schema. */
    public RealmObjectSchema get(String className) {
        if (!store.dynamic.containsKey(className)) return null;
        return RealmObjectSchema.of(store, className);
    }

    public boolean contains(String className) {
        return store.dynamic.containsKey(className);
    }
}
