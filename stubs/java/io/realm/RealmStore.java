package io.realm;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the in-memory Realm stand-in (see Realm.java): the content of one Realm "file". Typed
 * objects live in tables by model class; objects written through DynamicRealm (a database of an
 * older schema version) live as DynamicRealmObjects until a typed query first reads their class.
 */
final class RealmStore {

    static final Map<String, RealmStore> STORES = new HashMap<>();
    /** Change listeners of every live collection, told after each transaction committed to its database. */
    static final List<Registration> LISTENERS = new ArrayList<>();

    final String path;
    long version = -1;
    int modCount;
    boolean inTransaction;
    final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    final RealmSchema schema = new RealmSchema(this);
    final Map<String, RealmObjectSchema> schemas = new HashMap<>();
    final Map<String, List<DynamicRealmObject>> dynamic = new LinkedHashMap<>();
    private final Map<DynamicRealmObject, RealmModel> converted = new IdentityHashMap<>();

    RealmStore(String path) {
        this.path = path;
    }

    static final class Registration {
        final WeakReference<OrderedRealmCollection<?>> collection;
        final OrderedRealmCollectionChangeListener listener;
        List<Object> snapshot;

        Registration(OrderedRealmCollection<?> collection, OrderedRealmCollectionChangeListener listener) {
            this.collection = new WeakReference<OrderedRealmCollection<?>>(collection);
            this.listener = listener;
            this.snapshot = new ArrayList<Object>(collection);
        }
    }

    static void addListener(OrderedRealmCollection<?> collection, OrderedRealmCollectionChangeListener listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        LISTENERS.add(new Registration(collection, listener));
    }

    static void removeListener(OrderedRealmCollection<?> collection, OrderedRealmCollectionChangeListener listener) {
        for (Iterator<Registration> it = LISTENERS.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.collection.get() == collection && r.listener == listener) it.remove();
        }
    }

    @SuppressWarnings("unchecked")
    static void notifyListeners(RealmStore committed) {
        for (Registration r : new ArrayList<Registration>(LISTENERS)) {
            OrderedRealmCollection<?> c = r.collection.get();
            if (c == null) {
                LISTENERS.remove(r);
                continue;
            }
            // results of another database are not told (a RealmList and results over one do not tell theirs)
            RealmStore own = c instanceof RealmResults ? ((RealmResults<?>) c).store() : null;
            if (own != null && own != committed) continue;
            List<Object> now = new ArrayList<Object>(c);
            OrderedCollectionChangeSet.Range[] none = new OrderedCollectionChangeSet.Range[0];
            OrderedCollectionChangeSet set;
            if (sameItems(r.snapshot, now)) {
                set = new OrderedCollectionChangeSet(none, none, now.isEmpty() ? none
                        : new OrderedCollectionChangeSet.Range[]{new OrderedCollectionChangeSet.Range(0, now.size())});
            } else {
                set = new OrderedCollectionChangeSet(
                        r.snapshot.isEmpty() ? none : new OrderedCollectionChangeSet.Range[]{new OrderedCollectionChangeSet.Range(0, r.snapshot.size())},
                        now.isEmpty() ? none : new OrderedCollectionChangeSet.Range[]{new OrderedCollectionChangeSet.Range(0, now.size())},
                        none);
            }
            r.snapshot = now;
            r.listener.onChange(c, set);
        }
    }

    private static boolean sameItems(List<Object> a, List<Object> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (a.get(i) != b.get(i)) return false;
        return true;
    }

    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> type) {
        materialize(type);
        List<RealmModel> t = tables.get(type);
        if (t == null) {
            t = new ArrayList<RealmModel>();
            tables.put(type, t);
        }
        return (List<E>) t;
    }

    private List<RealmModel> tableOf(Class<?> type) {
        table(type);
        return tables.get(type);
    }

    /** Puts an object and everything it links to into this store; an object already here stays as it is. */
    <E> E manage(E obj) {
        if (!(obj instanceof RealmObject)) throw new IllegalArgumentException("Not a Realm model: " + obj);
        RealmObject ro = (RealmObject) obj;
        if (ro.store == this) return obj;
        ModelInfo info = ModelInfo.of(obj.getClass());
        ro.store = this;
        ro.deleted = false;
        tableOf(obj.getClass()).add((RealmModel) obj);
        modCount++;
        initLinks(obj, info);
        for (Field f : info.fields.values()) {
            Object v = ModelInfo.read(obj, f);
            if (v == null && f.getType() == RealmList.class) {
                // A managed object always has its lists, as in Realm.
                v = new RealmList<Object>();
                ModelInfo.set(obj, f, v);
            }
            if (v instanceof RealmObject) manage(v);
            else if (v instanceof RealmList) for (Object o : (RealmList<?>) v) manage(o);
        }
        return obj;
    }

    private void initLinks(final Object obj, ModelInfo info) {
        for (Field f : info.linkingFields) {
            final Class<?> origin = ModelInfo.elementType(f);
            final String originField = f.getAnnotation(io.realm.annotations.LinkingObjects.class).value();
            ModelInfo.set(obj, f, new RealmResults<Object>(this, () -> new ArrayList<Object>(table(origin)), o -> {
                Object v = ModelInfo.get(o, originField);
                if (v == obj) return true;
                if (v instanceof List) for (Object e : (List<?>) v) if (e == obj) return true;
                return false;
            }, null));
        }
    }

    Object findByPrimaryKey(Class<?> type, Object key) {
        ModelInfo info = ModelInfo.of(type);
        if (info.primaryKey == null) return null;
        for (Object o : table(type)) {
            if (ModelInfo.same(ModelInfo.read(o, info.primaryKey), key)) return o;
        }
        return null;
    }

    /** Removes an object; links and lists that pointed at it lose it, as in Realm. */
    void remove(Object obj) {
        RealmObject ro = (RealmObject) obj;
        if (ro.store != this) return;
        List<RealmModel> t = tables.get(obj.getClass());
        if (t != null) {
            for (Iterator<RealmModel> it = t.iterator(); it.hasNext(); ) if (it.next() == obj) it.remove();
        }
        for (List<RealmModel> other : tables.values()) {
            for (RealmModel o : other) {
                for (Field f : ModelInfo.of(o.getClass()).fields.values()) {
                    Object v = ModelInfo.read(o, f);
                    if (v == obj) ModelInfo.set(o, f, null);
                    else if (v instanceof RealmList) ((RealmList<?>) v).removeIf(e -> e == obj);
                }
            }
        }
        ro.store = null;
        ro.deleted = true;
        modCount++;
    }

    /** Turns the rows of an older-schema class into model objects the first time that class is read. */
    private void materialize(Class<?> type) {
        String name = ModelInfo.of(type).realmName;
        List<DynamicRealmObject> rows = dynamic.remove(name);
        if (rows == null) return;
        for (DynamicRealmObject row : rows) toModel(row, type);
    }

    private Object toModel(DynamicRealmObject row, Class<?> type) {
        RealmModel done = converted.get(row);
        if (done != null) return done;
        try {
            java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            RealmModel obj = (RealmModel) c.newInstance();
            converted.put(row, obj);
            ModelInfo info = ModelInfo.of(type);
            for (Map.Entry<String, Object> e : row.values.entrySet()) {
                Field f = info.field(e.getKey());
                if (f == null) continue;
                Object v = e.getValue();
                if (v instanceof DynamicRealmObject) {
                    v = toModel((DynamicRealmObject) v, f.getType());
                } else if (v instanceof List) {
                    RealmList<Object> list = new RealmList<Object>();
                    for (Object o : (List<?>) v) list.add(toModel((DynamicRealmObject) o, ModelInfo.elementType(f)));
                    v = list;
                }
                ModelInfo.set(obj, f, v);
            }
            manage(obj);
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + type.getName(), e);
        }
    }
}
