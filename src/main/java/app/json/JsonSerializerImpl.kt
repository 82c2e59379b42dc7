/*
 * Builds a JsonElement tree from any value by recursive reflection and renders it as text through
 * toString. Each value is matched against a fixed order of kinds, and the first match wins. Class
 * and KClass values become their names, and BigDecimal, enums, booleans, numbers and strings
 * become primitives. Iterables and arrays become arrays, maps become objects, and anything else
 * becomes an object built from members annotated with JsonField. For that last case, annotations
 * found on fields are merged with those Kotlin places on synthetic methods.
 */
package app.json

import json.JsonName as JsonField
import app.json.TypeUtilsKt.findField
import app.json.TypeUtilsKt.getAllFields
import app.json.TypeUtilsKt.getAllMethods
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.math.BigDecimal
import kotlin.reflect.KClass

class JsonSerializerImpl : JsonSerializer {
    override fun toJson(o: Any?): String {
        return toJsonElement(o).toString()
    }

    /**
     * A null value becomes JsonNull at any depth, because elements, map values and field values
     * all come back through this method.
     */
    fun toJsonElement(o: Any?): JsonElement {
        if (o == null) {
            return JsonNull()
        } else {
            val c: Class<*> = o.javaClass
            when {
                o is Class<*> -> {
                    return JsonPrimitive(o.name)
                }

                o is KClass<*> -> {
                    return JsonPrimitive(o.java.name)
                }

                c.isBigDecimal -> {
                    return JsonPrimitive(o as BigDecimal)
                }

                c.isEnum -> {
                    // Enums are written by name and not by ordinal or toString, so renaming a
                    // constant changes the output.
                    return JsonPrimitive((o as Enum<*>).name)
                }

                c.isBoolean -> {
                    return JsonPrimitive(o as Boolean)
                }

                c.isInt -> {
                    return JsonPrimitive(o as Int)
                }

                c.isLong -> {
                    return JsonPrimitive(o as Long)
                }

                c.isShort -> {
                    return JsonPrimitive(o as Short)
                }

                c.isFloat -> {
                    return JsonPrimitive(o as Float)
                }

                c.isDouble -> {
                    return JsonPrimitive(o as Double)
                }

                c.isString -> {
                    return JsonPrimitive(o as String)
                }

                c.isIterable -> {
                    val array = JsonArray()

                    for (o1 in o as Iterable<*>) {
                        array.add(toJsonElement(o1))
                    }

                    return array
                }

                c.isArray -> {
                    val array = JsonArray()

                    // Uses java.lang.reflect.Array so that primitive arrays such as int[] work as
                    // well as object arrays.
                    for (i in 0 until java.lang.reflect.Array.getLength(o)) {
                        array.add(toJsonElement(java.lang.reflect.Array.get(o, i)))
                    }

                    return array
                }

                c.isMap -> {
                    val `object` = JsonObject()

                    for ((mapKey, mapValue) in (o as Map<*, *>).entries) {
                        // Keys become strings through toString, so a null key becomes "null". Two
                        // keys with equal strings produce the same name twice.
                        `object`.add(mapKey.toString(), this.toJsonElement(mapValue))
                    }

                    return `object`
                }

                else -> {
                    val `object` = JsonObject()
                    val pojoFields: MutableList<Field> = ArrayList()

                    for (f in getAllFields(c)) {
                        if (f.isAnnotationPresent(JsonField::class.java)) {
                            pojoFields.add(f)
                        }
                    }

                    // LinkedHashMap keeps the order returned by getAllFields, and that order sets
                    // the order of names in the output.
                    val fields: MutableMap<Field?, JsonField> = LinkedHashMap()

                    for (pojoField in pojoFields) {
                        fields[pojoField] = pojoField.getAnnotation(JsonField::class.java)
                    }

                    val pojoMethods: MutableList<Method> = ArrayList()
                    for (m in getAllMethods(c)) {
                        if (m.isAnnotationPresent(JsonField::class.java)) {
                            pojoMethods.add(m)
                        }
                    }

                    val kotlinFields: MutableMap<Field?, JsonField> = LinkedHashMap()

                    // Kotlin keeps property annotations on synthetic "<property>$annotations" methods
                    for (kotlinMethod in pojoMethods) {
                        // For a property foo the method is named foo$annotations, and splitting
                        // yields foo. The map allows a null key, and null keys are skipped in the
                        // loop below.
                        val name = kotlinMethod.name.split("\$annotations")[0]
                        val f = findField(c, name)
                        kotlinFields[f] = kotlinMethod.getAnnotation(JsonField::class.java)
                    }

                    // Adding the maps makes a new map in which a field present in both keeps the
                    // annotation taken from the Kotlin method, because right-hand entries win.
                    // Field entries keep their place first in the order.
                    for ((key, value) in (fields + kotlinFields)) {
                        if (key != null) {
                            // Access is forced only for this read and is then restored. key[o]
                            // reads the field from the instance, and the JSON name comes from the
                            // annotation's value.
                            val accessible: Boolean = key.isAccessible
                            key.isAccessible = true
                            `object`.add(value.value, this.toJsonElement(key[o]))
                            key.isAccessible = accessible
                        }
                    }

                    return `object`
                }
            }
        }
    }
}
