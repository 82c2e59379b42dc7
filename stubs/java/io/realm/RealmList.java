package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for io.realm.RealmList (in-memory Realm, see Realm.java): a list field of a model. It
 * is a plain list; queries, sums and listeners read it live.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    public RealmList() {
        super();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super();
        for (E o : objects) add(o);
    }

    RealmList(Collection<E> items) {
        super(items);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(size() - 1);
    }

    @Override
    public RealmQuery<E> where() {
        return new RealmQuery<E>(null, () -> new ArrayList<E>(this));
    }

    @Override
    public Number sum(String fieldName) {
        return where().sum(fieldName);
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        RealmStore.addListener(this, listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        RealmStore.removeListener(this, listener);
    }

    public void deleteAllFromRealm() {
        for (Object o : new ArrayList<E>(this)) ((RealmObject) o).deleteFromRealm();
        clear();
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
