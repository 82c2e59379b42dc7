package io.realm;

import java.util.List;

/** Stand-in for io.realm.OrderedRealmCollection (in-memory Realm, see Realm.java). */
public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();

    E first();

    E last();

    RealmQuery<E> where();

    Number sum(String fieldName);

    RealmResults<E> sort(String fieldName, Sort sortOrder);
}
