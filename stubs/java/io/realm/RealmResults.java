package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Stand-in for io.realm.RealmResults (in-memory Realm, see Realm.java): the live answer of a query.
 * It runs its query again whenever the store has changed since it last looked.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmStore store;
    private final Supplier<List<E>> source;
    private final Predicate<E> filter;
    private final Comparator<E> order;
    private List<E> items;
    private int seenModCount = -1;

    RealmResults(RealmStore store, Supplier<List<E>> source, Predicate<E> filter, Comparator<E> order) {
        this.store = store;
        this.source = source;
        this.filter = filter;
        this.order = order;
    }

    private List<E> items() {
        if (items == null || store == null || seenModCount != store.modCount) {
            List<E> all = new ArrayList<E>();
            for (E e : source.get()) {
                if (filter == null || filter.test(e)) all.add(e);
            }
            if (order != null) all.sort(order);
            items = all;
            if (store != null) seenModCount = store.modCount;
        }
        return items;
    }

    @Override
    public E get(int index) {
        return items().get(index);
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public boolean isLoaded() {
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
        return new RealmQuery<E>(store, this::items);
    }

    @Override
    public Number sum(String fieldName) {
        return where().sum(fieldName);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<E>(store, this::items, null, RealmQuery.<E>comparator(fieldName, sortOrder));
    }

    /** As in Realm, a loop runs over a snapshot: records changed inside it stay in the loop. */
    @Override
    public java.util.Iterator<E> iterator() {
        return new ArrayList<E>(items()).iterator();
    }

    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<E>(items());
        for (E e : all) ((RealmObject) e).deleteFromRealm();
        return !all.isEmpty();
    }

    RealmStore store() {
        return store;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        RealmStore.addListener(this, listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        RealmStore.removeListener(this, listener);
    }
}
