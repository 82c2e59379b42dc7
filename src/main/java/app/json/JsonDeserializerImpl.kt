/*
 * Turns a JSON string into an object of a requested type. It runs the shared JsonParser over the
 * text with a context that collects the result, then reads the object back from that context.
 */
package app.json

import kotlin.reflect.KClass

class JsonDeserializerImpl : JsonDeserializer {
    private val parser = JsonParser()

    override fun <T : Any> deserialize(json: String, type: KClass<T>): T {
        // The two branches differ only in the context. A class accepted by isJsonElement gets a
        // JsonElementDeserializerContext, and any other class gets a generic context. Class.cast
        // then checks the result against the requested type.
        return if (TypeUtilsKt.isJsonElement(type.java)) {
            val jsonDeserializerContext = JsonElementDeserializerContext()
            parser.parse(json, jsonDeserializerContext)
            type.java.cast(jsonDeserializerContext.deserializedObject)
        } else {
            val jsonDeserializerContext = GenericJsonDeserializerContext(type.java)
            parser.parse(json, jsonDeserializerContext)
            type.java.cast(jsonDeserializerContext.deserializedObject)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> deserialize(json: String, typeWrapper: JsonDeserializer.TypeWrapper<T>): T {
        // The typeArguments are spread into the context so generic types can be built. The final
        // cast is unchecked, so a mismatch with T surfaces only where the caller uses the value.
        val context = GenericJsonDeserializerContext(typeWrapper.rawType, *typeWrapper.typeArguments)
        parser.parse(json, context)
        return context.deserializedObject as T
    }
}
