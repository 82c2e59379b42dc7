package io.realm;

import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the in-memory Realm stand-in (see Realm.java): what the annotation processor would know
 * of a model class, read by reflection. Fields answer to their Realm name (@RealmField) and to
 * their Java name.
 */
final class ModelInfo {

    private static final Map<Class<?>, ModelInfo> CACHE = new HashMap<>();

    final Class<?> type;
    final String realmName;
    final Map<String, Field> fields = new LinkedHashMap<>();
    final Map<String, Field> javaNames = new HashMap<>();
    final List<Field> linkingFields = new ArrayList<>();
    Field primaryKey;

    static synchronized ModelInfo of(Class<?> type) {
        ModelInfo info = CACHE.get(type);
        if (info == null) {
            info = new ModelInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    private ModelInfo(Class<?> type) {
        this.type = type;
        RealmClass rc = type.getAnnotation(RealmClass.class);
        realmName = rc != null && !rc.name().isEmpty() ? rc.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                f.setAccessible(true);
                if (f.isAnnotationPresent(LinkingObjects.class)) {
                    linkingFields.add(f);
                    continue;
                }
                RealmField rf = f.getAnnotation(RealmField.class);
                String name = rf != null && !rf.name().isEmpty() ? rf.name() : f.getName();
                fields.put(name, f);
                javaNames.put(f.getName(), f);
                if (f.isAnnotationPresent(PrimaryKey.class)) primaryKey = f;
            }
        }
    }

    Field field(String name) {
        Field f = fields.get(name);
        if (f == null) f = javaNames.get(name);
        if (f == null) {
            for (Field l : linkingFields) if (l.getName().equals(name)) return l;
        }
        return f;
    }

    /** Value of a field by name; "a.b" follows the link a. */
    static Object get(Object obj, String path) {
        Object cur = obj;
        for (String part : path.split("\\.")) {
            if (cur == null) return null;
            Field f = of(cur.getClass()).field(part);
            if (f == null) throw new IllegalArgumentException("Invalid field name: '" + part + "' in " + cur.getClass().getSimpleName());
            try {
                cur = f.get(cur);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return cur;
    }

    /**
     * Every value a path reaches: a list on the way (a RealmList or linking objects) counts each
     * of its objects, so a condition on "tickets.activo" holds when any ticket matches, as in Realm.
     */
    static List<Object> values(Object obj, String path) {
        List<Object> cur = new ArrayList<Object>();
        cur.add(obj);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            List<Object> next = new ArrayList<Object>();
            for (Object o : cur) {
                if (o == null) continue;
                Object v = get(o, parts[i]);
                if (v instanceof List && i < parts.length - 1) next.addAll((List<?>) v);
                else next.add(v);
            }
            cur = next;
        }
        return cur;
    }

    static void set(Object obj, Field f, Object value) {
        try {
            f.set(obj, convert(value, f.getType()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object read(Object obj, Field f) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Class<?> elementType(Field f) {
        if (f.getGenericType() instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    static Object convert(Object value, Class<?> target) {
        if (value == null) {
            if (!target.isPrimitive()) return null;
            value = target == boolean.class ? (Object) Boolean.FALSE : (Object) 0;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (target == int.class || target == Integer.class) return n.intValue();
            if (target == long.class || target == Long.class) return n.longValue();
            if (target == double.class || target == Double.class) return n.doubleValue();
            if (target == float.class || target == Float.class) return n.floatValue();
            if (target == short.class || target == Short.class) return n.shortValue();
            if (target == String.class) return String.valueOf(n);
        }
        return value;
    }

    /** Order and equality of stored values as Realm queries see them. */
    static int compare(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof RealmModel || b instanceof RealmModel) return a == b;
        return compare(a, b) == 0;
    }
}
