package io.realm;

/** Stand-in for io.realm.OrderedRealmCollectionChangeListener (in-memory Realm, see Realm.java). */
public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
