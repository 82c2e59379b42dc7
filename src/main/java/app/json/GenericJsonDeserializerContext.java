package app.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import json.JsonName;
import json.JsonParamName;

/**
 * Parser callbacks that bind the parsed tree to a class: element types as they are, plain values
 * through JsonDeserializerKt, lists, sets and maps by their type arguments, and other classes
 * through a constructor whose parameters carry JsonParamName, or else field by field (JsonName or
 * the field's own name).
 */
public final class GenericJsonDeserializerContext extends JsonElementDeserializerContext {
    private final Class<?> rawType;
    private final Type[] typeArguments;

    public GenericJsonDeserializerContext(Class<?> rawType, Type... typeArguments) {
        this.rawType = rawType;
        this.typeArguments = typeArguments;
    }

    @Override
    public Object getDeserializedObject() {
        return bind(rawType, typeArguments, element());
    }

    private static Object bind(Type type, JsonElement value) {
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            return bind((Class<?>) p.getRawType(), p.getActualTypeArguments(), value);
        }
        return bind(type instanceof Class ? (Class<?>) type : Object.class, new Type[0], value);
    }

    private static Object bind(Class<?> c, Type[] args, JsonElement value) {
        if (value == null || value instanceof JsonNull) {
            return null;
        }
        if (JsonElement.class.isAssignableFrom(c)) {
            return value;
        }
        if (Collection.class.isAssignableFrom(c)) {
            Collection<Object> out = java.util.Set.class.isAssignableFrom(c) ? new LinkedHashSet<>() : new ArrayList<>();
            for (JsonElement e : value.getAsJsonArray().getValues()) {
                out.add(bind(args.length > 0 ? args[0] : Object.class, e));
            }
            return out;
        }
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().getEntries()) {
                out.put(e.getKey(), bind(args.length > 1 ? args[1] : Object.class, e.getValue()));
            }
            return out;
        }
        if (c == Object.class) {
            return value instanceof JsonPrimitive ? ((JsonPrimitive) value).asString() : value;
        }
        if (c.isPrimitive() || c.isEnum() || Number.class.isAssignableFrom(c) || c == Boolean.class
                || c == String.class || c == Class.class || c == kotlin.reflect.KClass.class) {
            return JsonDeserializerKt.deserializeElement(c, value);
        }
        return bindObject(c, value.getAsJsonObject());
    }

    private static Object bindObject(Class<?> c, JsonObject json) {
        try {
            for (Constructor<?> constructor : c.getDeclaredConstructors()) {
                java.lang.reflect.Parameter[] params = constructor.getParameters();
                if (params.length == 0 || params[0].getAnnotation(JsonParamName.class) == null) {
                    continue;
                }
                Object[] values = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    JsonParamName name = params[i].getAnnotation(JsonParamName.class);
                    Object v = name == null ? null : bind(params[i].getParameterizedType(), json.get(name.value()));
                    values[i] = v == null && params[i].getType().isPrimitive() ? defaultOf(params[i].getType()) : v;
                }
                constructor.setAccessible(true);
                return constructor.newInstance(values);
            }
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object target = constructor.newInstance();
            for (Field field : TypeUtilsKt.getAllFields(c)) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                JsonName name = field.getAnnotation(JsonName.class);
                JsonElement v = json.get(name != null ? name.value() : field.getName());
                if (v != null) {
                    field.setAccessible(true);
                    field.set(target, bind(field.getGenericType(), v));
                }
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new JsonDeserializationException("Failed to deserialize " + json + " to " + c, e);
        }
    }

    private static Object defaultOf(Class<?> primitive) {
        if (primitive == boolean.class) {
            return false;
        }
        if (primitive == char.class) {
            return '\0';
        }
        return JsonDeserializerKt.deserializeString(primitive, "0");
    }
}
