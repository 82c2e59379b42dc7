package io.realm.internal;

/**
 * Stand-in for io.realm.internal.RealmObjectProxy. The in-memory Realm generates no proxy
 * subclasses, so no model instance is ever one; models still test for it in their constructors.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
