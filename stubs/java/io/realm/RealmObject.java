package io.realm;

/**
 * Stand-in for io.realm.RealmObject (in-memory Realm, see Realm.java). An object is managed once
 * a Realm has taken it in (copyToRealm, createObject); the same instance is then the stored one.
 */
public abstract class RealmObject implements RealmModel {

    transient RealmStore store;
    transient boolean deleted;

    public boolean isManaged() {
        return store != null;
    }

    public boolean isValid() {
        return !deleted;
    }

    public void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        store.remove(this);
    }

    public static boolean isValid(RealmModel object) {
        return object instanceof RealmObject && ((RealmObject) object).isValid();
    }
}
