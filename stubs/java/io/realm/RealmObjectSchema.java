package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for io.realm.RealmObjectSchema (in-memory Realm, see Realm.java): one class of a
 * DynamicRealm. Each change applies at once to every stored object of the class, as Realm does.
 */
public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final RealmStore store;
    private final String className;
    final Map<String, Class<?>> fields = new LinkedHashMap<>();
    final Map<String, Boolean> required = new HashMap<>();
    String primaryKey;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
        store.schemas.put(className, this);
    }

    static RealmObjectSchema of(RealmStore store, String className) {
        RealmObjectSchema s = store.schemas.get(className);
        return s != null ? s : new RealmObjectSchema(store, className);
    }

    private List<DynamicRealmObject> rows() {
        List<DynamicRealmObject> rows = store.dynamic.get(className);
        return rows == null ? Collections.<DynamicRealmObject>emptyList() : new ArrayList<DynamicRealmObject>(rows);
    }

    public String getClassName() {
        return className;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields.containsKey(fieldName)) throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        boolean req = fieldType.isPrimitive();
        for (FieldAttribute a : attributes) {
            if (a == FieldAttribute.REQUIRED) req = true;
            if (a == FieldAttribute.PRIMARY_KEY) primaryKey = fieldName;
        }
        fields.put(fieldName, fieldType);
        required.put(fieldName, req);
        Object initial = req ? defaultValue(fieldType) : null;
        for (DynamicRealmObject o : rows()) o.values.put(fieldName, initial);
        return this;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) return false;
        if (type == int.class || type == Integer.class) return 0;
        if (type == long.class || type == Long.class) return 0L;
        if (type == double.class || type == Double.class) return 0d;
        if (type == String.class) return "";
        if (type == Date.class) return new Date(0);
        return null;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        if (fields.containsKey(fieldName)) throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        fields.put(fieldName, RealmList.class);
        for (DynamicRealmObject o : rows()) o.values.put(fieldName, new RealmList<DynamicRealmObject>());
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        if (fields.containsKey(fieldName)) throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        fields.put(fieldName, DynamicRealmObject.class);
        for (DynamicRealmObject o : rows()) o.values.put(fieldName, null);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!fields.containsKey(fieldName)) throw new IllegalStateException(fieldName + " does not exist.");
        fields.remove(fieldName);
        if (fieldName.equals(primaryKey)) primaryKey = null;
        for (DynamicRealmObject o : rows()) o.values.remove(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        if (!fields.containsKey(currentFieldName)) throw new IllegalArgumentException("Field '" + currentFieldName + "' does not exist.");
        if (fields.containsKey(newFieldName)) throw new IllegalArgumentException("Field already exists in '" + className + "': " + newFieldName);
        fields.put(newFieldName, fields.remove(currentFieldName));
        required.put(newFieldName, required.remove(currentFieldName));
        if (currentFieldName.equals(primaryKey)) primaryKey = newFieldName;
        for (DynamicRealmObject o : rows()) o.values.put(newFieldName, o.values.remove(currentFieldName));
        return this;
    }

    /** Primary key values must be unique, as in Realm. */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (!fields.containsKey(fieldName)) throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        if (primaryKey != null) throw new IllegalStateException(className + " already has a primary key: " + primaryKey);
        List<Object> seen = new ArrayList<Object>();
        for (DynamicRealmObject o : rows()) {
            Object v = o.values.get(fieldName);
            if (seen.contains(v)) throw new IllegalArgumentException("Field \"" + fieldName + "\" cannot be a primary key, it already contains duplicate values: " + v);
            seen.add(v);
        }
        primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        if (function != null) for (DynamicRealmObject o : rows()) function.apply(o);
        return this;
    }
}
