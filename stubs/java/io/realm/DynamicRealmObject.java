package io.realm;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for io.realm.DynamicRealmObject (in-memory Realm, see Realm.java): an object read and written by field name. */
public class DynamicRealmObject {

    private final RealmObjectSchema schema;
    final Map<String, Object> values = new LinkedHashMap<>();

    DynamicRealmObject(RealmObjectSchema schema) {
        this.schema = schema;
        for (String f : schema.fields.keySet()) {
            Class<?> t = schema.fields.get(f);
            values.put(f, t == RealmList.class ? new RealmList<DynamicRealmObject>()
                    : Boolean.TRUE.equals(schema.required.get(f)) ? ModelInfo.convert(null, primitive(t)) : null);
        }
    }

    private static Class<?> primitive(Class<?> t) {
        if (t == Boolean.class) return boolean.class;
        if (t == Integer.class || t == Long.class || t == Double.class) return int.class;
        return t;
    }

    private Object get(String field) {
        if (!schema.fields.containsKey(field)) throw new IllegalArgumentException("Illegal Argument: Field not found: " + field);
        return values.get(field);
    }

    void set(String field, Object value) {
        if (!schema.fields.containsKey(field)) throw new IllegalArgumentException("Illegal Argument: Field not found: " + field);
        if (value == null && Boolean.TRUE.equals(schema.required.get(field))) throw new IllegalArgumentException("Field '" + field + "' is required.");
        values.put(field, value);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public boolean getBoolean(String field) {
        Object v = get(field);
        if (!(v instanceof Boolean)) throw new IllegalArgumentException("Field '" + field + "' is not a boolean: " + v);
        return (Boolean) v;
    }

    public long getLong(String field) {
        return ((Number) get(field)).longValue();
    }

    public int getInt(String field) {
        return ((Number) get(field)).intValue();
    }

    public double getDouble(String field) {
        return ((Number) get(field)).doubleValue();
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    public void setString(String field, String value) {
        set(field, value);
    }

    public void setBoolean(String field, boolean value) {
        set(field, value);
    }

    public void setInt(String field, int value) {
        set(field, value);
    }

    public void setLong(String field, long value) {
        set(field, value);
    }

    public void setDouble(String field, double value) {
        set(field, value);
    }

    public void setDate(String field, Date value) {
        set(field, value);
    }
}
