package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Stand-in for io.realm.RealmQuery (in-memory Realm, see Realm.java). Conditions are joined with
 * AND; or() starts a new group. Field names are the Realm names of the model fields.
 */
public class RealmQuery<E> {

    private final RealmStore store;
    private final Supplier<List<E>> source;
    private final List<List<Predicate<E>>> groups = new ArrayList<List<Predicate<E>>>();
    private Comparator<E> order;

    RealmQuery(RealmStore store, Supplier<List<E>> source) {
        this.store = store;
        this.source = source;
        groups.add(new ArrayList<Predicate<E>>());
    }

    private RealmQuery<E> add(Predicate<E> p) {
        groups.get(groups.size() - 1).add(p);
        return this;
    }

    private RealmQuery<E> compareWith(String field, Object value, int... accepted) {
        return any(field, v -> {
            if (v == null || value == null) return false;
            int c = Integer.signum(ModelInfo.compare(v, value));
            for (int a : accepted) if (a == c) return true;
            return false;
        });
    }

    private RealmQuery<E> any(String field, Predicate<Object> test) {
        return add(o -> {
            for (Object v : ModelInfo.values(o, field)) if (test.test(v)) return true;
            return false;
        });
    }

    private RealmQuery<E> is(String field, Object value, boolean equal) {
        return any(field, v -> ModelInfo.same(v, value) == equal);
    }

    public RealmQuery<E> equalTo(String field, String value) { return is(field, value, true); }
    public RealmQuery<E> equalTo(String field, Boolean value) { return is(field, value, true); }
    public RealmQuery<E> equalTo(String field, Integer value) { return is(field, value, true); }
    public RealmQuery<E> equalTo(String field, Long value) { return is(field, value, true); }
    public RealmQuery<E> equalTo(String field, Double value) { return is(field, value, true); }
    public RealmQuery<E> equalTo(String field, Date value) { return is(field, value, true); }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        if (casing == Case.SENSITIVE) return equalTo(field, value);
        return any(field, v -> v != null && value != null && v.toString().equalsIgnoreCase(value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) { return is(field, value, false); }
    public RealmQuery<E> notEqualTo(String field, Boolean value) { return is(field, value, false); }
    public RealmQuery<E> notEqualTo(String field, Long value) { return is(field, value, false); }
    public RealmQuery<E> notEqualTo(String field, Double value) { return is(field, value, false); }

    public RealmQuery<E> greaterThan(String field, double value) { return compareWith(field, value, 1); }
    public RealmQuery<E> greaterThan(String field, long value) { return compareWith(field, value, 1); }
    public RealmQuery<E> greaterThan(String field, Date value) { return compareWith(field, value, 1); }
    public RealmQuery<E> greaterThanOrEqualTo(String field, double value) { return compareWith(field, value, 1, 0); }
    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) { return compareWith(field, value, 1, 0); }
    public RealmQuery<E> lessThan(String field, double value) { return compareWith(field, value, -1); }
    public RealmQuery<E> lessThan(String field, long value) { return compareWith(field, value, -1); }
    public RealmQuery<E> lessThan(String field, Date value) { return compareWith(field, value, -1); }
    public RealmQuery<E> lessThanOrEqualTo(String field, double value) { return compareWith(field, value, -1, 0); }
    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) { return compareWith(field, value, -1, 0); }

    public RealmQuery<E> isNull(String field) {
        return any(field, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String field) {
        return any(field, v -> v != null);
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return any(field, v -> {
            if (v == null || value == null) return false;
            if (casing == Case.INSENSITIVE) {
                return v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return v.toString().contains(value);
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Predicate<E>>());
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort sortOrder) {
        order = order == null ? comparator(field, sortOrder) : order.thenComparing(comparator(field, sortOrder));
        return this;
    }

    public RealmQuery<E> sort(String[] fields, Sort[] sortOrders) {
        for (int i = 0; i < fields.length; i++) sort(fields[i], sortOrders[i]);
        return this;
    }

    static <E> Comparator<E> comparator(String field, Sort sortOrder) {
        Comparator<E> c = (a, b) -> ModelInfo.compare(firstValue(a, field), firstValue(b, field));
        return sortOrder == Sort.DESCENDING ? c.reversed() : c;
    }

    private static Object firstValue(Object o, String field) {
        List<Object> all = ModelInfo.values(o, field);
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(E o) {
        for (List<Predicate<E>> group : groups) {
            boolean all = true;
            for (Predicate<E> p : group) {
                if (!p.test(o)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(store, source, this::matches, order);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return findAll().size();
    }

    /** Long for integer fields, Double for decimal ones, as Realm answers. */
    public Number sum(String field) {
        double total = 0;
        boolean decimal = false;
        for (E o : findAll()) {
            Object v = ModelInfo.get(o, field);
            if (v instanceof Double || v instanceof Float) decimal = true;
            if (v instanceof Number) total += ((Number) v).doubleValue();
        }
        if (!decimal) {
            for (Object o : source.get()) {
                Object v = ModelInfo.get(o, field);
                decimal = v instanceof Double || v instanceof Float;
                break;
            }
        }
        return decimal ? (Number) total : (Number) Math.round(total);
    }
}
