package io.realm;

/** Stand-in for io.realm.Case (in-memory Realm, see Realm.java): string comparison mode. */
public enum Case {
    SENSITIVE, INSENSITIVE
}
