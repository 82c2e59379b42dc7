package io.realm;

/** Stand-in for io.realm.RealmModel (in-memory Realm, see Realm.java): marker of model classes. */
public interface RealmModel {
}
