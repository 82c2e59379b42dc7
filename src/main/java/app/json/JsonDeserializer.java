package app.json;

import java.lang.reflect.Type;

import kotlin.reflect.KClass;

/** Turns JSON text into objects of a given class, or of a generic type given by a TypeWrapper. */
public interface JsonDeserializer {
    Companion Companion = new Companion();

    static JsonDeserializer create() {
        return new JsonDeserializerImpl();
    }

    <T> T deserialize(String json, KClass<T> type);

    <T> T deserialize(String json, TypeWrapper<T> typeWrapper);

    /** A generic target type: the raw class and its type arguments, e.g. List and [String]. */
    class TypeWrapper<T> {
        private final Class<?> rawType;
        private final Type[] typeArguments;

        public TypeWrapper(Class<?> rawType, Type... typeArguments) {
            this.rawType = rawType;
            this.typeArguments = typeArguments;
        }

        public final Class<?> getRawType() {
            return rawType;
        }

        public final Type[] getTypeArguments() {
            return typeArguments;
        }
    }

    final class Companion {
        private final JsonDeserializer fallback = create();

        private Companion() {
        }

        public JsonDeserializer getDefault() {
            return fallback;
        }
    }
}
