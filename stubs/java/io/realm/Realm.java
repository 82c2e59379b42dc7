package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for io.realm.Realm. The real library needs its native core, which does not run on the
 * JVM; this one keeps each Realm "file" (named by the configuration, under the app's files
 * directory) in memory for the life of the process. It really stores, filters, sorts and sums,
 * tells change listeners after each committed transaction, and runs the configured migration
 * when a database of an older schema version (written through DynamicRealm) is opened.
 * Field writes on managed objects are not checked against the transaction, and
 * cancelTransaction does not roll them back.
 */
public class Realm implements Closeable {

    static String filesDir;
    private static boolean initialized;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        filesDir = context.getFilesDir() == null ? null : context.getFilesDir().getAbsolutePath();
        initialized = true;
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        if (!initialized || defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        RealmStore store = open(configuration);
        long stored = store.version;
        long wanted = configuration.getSchemaVersion();
        if (stored < 0) {
            store.version = wanted;
        } else if (stored > wanted) {
            throw new IllegalArgumentException("Provided schema version " + wanted + " is less than last set version " + stored + ".");
        } else if (stored < wanted) {
            if (configuration.getMigration() == null) {
                throw new io.realm.exceptions.RealmMigrationNeededException(configuration.path(), "Migration is required due to schema version change " + stored + " -> " + wanted);
            }
            configuration.getMigration().migrate(new DynamicRealm(store), stored, wanted);
            store.version = wanted;
        }
        return new Realm(store);
    }

    static RealmStore open(RealmConfiguration configuration) {
        String path = configuration.path();
        RealmStore store = RealmStore.STORES.get(path);
        if (store == null) {
            store = new RealmStore(path);
            RealmStore.STORES.put(path, store);
        }
        return store;
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.STORES.remove(configuration.path()) != null;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    private void checkInTransaction() {
        checkOpen();
        if (!store.inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<E>(store, () -> new ArrayList<E>(store.table(clazz)));
    }

    public void beginTransaction() {
        checkOpen();
        if (store.inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        store.inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        store.inTransaction = false;
        store.modCount++;
        RealmStore.notifyListeners(store);
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.inTransaction = false;
        store.modCount++;
    }

    public boolean isInTransaction() {
        return !closed && store.inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            java.lang.reflect.Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return store.manage(c.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        ModelInfo info = ModelInfo.of(object.getClass());
        if (info.primaryKey != null && ((RealmObject) object).store != store
                && store.findByPrimaryKey(object.getClass(), ModelInfo.read(object, info.primaryKey)) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + ModelInfo.read(object, info.primaryKey));
        }
        return store.manage(object);
    }

    /** With a primary key already stored, the stored object takes the new values and is returned. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        ModelInfo info = ModelInfo.of(object.getClass());
        if (info.primaryKey == null) throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        E existing = (E) store.findByPrimaryKey(object.getClass(), ModelInfo.read(object, info.primaryKey));
        if (existing == null || existing == object) return store.manage(object);
        for (java.lang.reflect.Field f : info.fields.values()) {
            Object v = ModelInfo.read(object, f);
            if (v instanceof RealmObject) store.manage(v);
            else if (v instanceof RealmList) for (Object o : (RealmList<?>) v) store.manage(o);
            ModelInfo.set(existing, f, v);
        }
        store.modCount++;
        return existing;
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<E>();
        for (E o : objects) out.add(copyToRealmOrUpdate(o));
        return out;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        for (Object o : new ArrayList<Object>(store.table(clazz))) store.remove(o);
    }

    public void deleteAll() {
        checkInTransaction();
        for (Class<?> c : new ArrayList<Class<?>>(store.tables.keySet())) {
            for (Object o : new ArrayList<Object>(store.table(c))) store.remove(o);
        }
        store.dynamic.clear();
    }

    public long getVersion() {
        return store.version;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
