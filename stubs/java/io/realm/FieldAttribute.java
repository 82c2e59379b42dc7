package io.realm;

/** Stand-in for io.realm.FieldAttribute (in-memory Realm, see Realm.java). */
public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
