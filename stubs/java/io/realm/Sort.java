package io.realm;

/** Stand-in for io.realm.Sort (in-memory Realm, see Realm.java). */
public enum Sort {
    ASCENDING, DESCENDING
}
