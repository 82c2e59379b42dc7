/*
 * Converts a parsed JSON element or raw text to a requested class. Both private converters test
 * the target in one fixed order: null first, then BigDecimal, boolean, int, long, short, float and
 * double, then enum, KClass, Class or plain text. Each rethrows any exception as
 * JsonDeserializationException naming the input and the target.
 */
package app.json;

import java.math.BigDecimal;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class JsonDeserializerKt {
   private static final Object convertElement(Class clazz, JsonElement value) {
      try {
         Object result;
         // JsonNull is tested before the class, so a null literal yields null for every target,
         // primitive ones included.
         if (value instanceof JsonNull) {
            result = null;
         } else if (TypeUtilsKt.isBigDecimal(clazz)) {
            // Every non-null branch goes through getAsJsonPrimitive, so a JsonObject or JsonArray
            // value throws IllegalStateException here or below, and the catch wraps it.
            result = value.getAsJsonPrimitive().asBigDecimal();
         } else if (TypeUtilsKt.isBoolean(clazz)) {
            result = value.getAsJsonPrimitive().asBoolean();
         } else if (TypeUtilsKt.isInt(clazz)) {
            result = value.getAsJsonPrimitive().asInt();
         } else if (TypeUtilsKt.isLong(clazz)) {
            result = value.getAsJsonPrimitive().asLong();
         } else if (TypeUtilsKt.isShort(clazz)) {
            result = value.getAsJsonPrimitive().asShort();
         } else if (TypeUtilsKt.isFloat(clazz)) {
            result = value.getAsJsonPrimitive().asFloat();
         } else if (TypeUtilsKt.isDouble(clazz)) {
            result = value.getAsJsonPrimitive().asDouble();
         } else if (!clazz.isEnum()) {
            // A KClass target is resolved from the class name held in the value
            if (Intrinsics.areEqual(JvmClassMappingKt.getKotlinClass(clazz), Reflection.getOrCreateKotlinClass(KClass.class))) {
               // The primitive's text must be a fully qualified binary class name; an unknown name
               // raises ClassNotFoundException, which the catch wraps.
               Class loadedClass = Class.forName(value.getAsJsonPrimitive().asString());
               Intrinsics.checkNotNullExpressionValue(loadedClass, "forName(value.asJsonPrimitive().getAsString())");
               result = JvmClassMappingKt.getKotlinClass(loadedClass);
            } else if (Intrinsics.areEqual(clazz, Class.class)) {
               result = Class.forName(value.getAsJsonPrimitive().asString());
            } else {
               // Any other non-enum target, String or not, receives the primitive's text as is.
               result = value.getAsJsonPrimitive().asString();
            }
         } else {
            // Enum.valueOf needs the exact constant name; an unmatched name throws
            // IllegalArgumentException.
            result = clazz.cast(Enum.valueOf(clazz, value.getAsJsonPrimitive().asString()));
         }

         return result;
      } catch (Exception e) {
         throw new JsonDeserializationException("Failed to deserialize " + value + " to " + clazz, (Throwable)e);
      }
   }

   public static final Object deserializeElement(Class clazz, JsonElement value) {
      return convertElement(clazz, value);
   }

   public static final Object deserializeString(Class clazz, String value) {
      return convertString(clazz, value);
   }

   private static final Object convertString(Class clazz, String value) {
      Object result;
      try {
         // Only the literal text null maps to null, so a String target given the text null also
         // yields null rather than the word.
         if (Intrinsics.areEqual(value, "null")) {
            result = null;
         } else if (TypeUtilsKt.isBigDecimal(clazz)) {
            result = new BigDecimal(value);
         } else if (TypeUtilsKt.isBoolean(clazz)) {
            // parseBoolean returns true only for the text true in any letter case and false for
            // anything else, so this branch does not throw.
            result = Boolean.parseBoolean(value);
         } else if (TypeUtilsKt.isInt(clazz)) {
            // A malformed number throws NumberFormatException; for example, abc with Integer.class
            // ends in the message Failed to deserialize abc to class java.lang.Integer.
            result = Integer.parseInt(value);
         } else if (TypeUtilsKt.isLong(clazz)) {
            result = Long.parseLong(value);
         } else if (TypeUtilsKt.isShort(clazz)) {
            result = Short.parseShort(value);
         } else if (TypeUtilsKt.isFloat(clazz)) {
            result = Float.parseFloat(value);
         } else if (TypeUtilsKt.isDouble(clazz)) {
            result = Double.parseDouble(value);
         } else if (clazz.isEnum()) {
            result = clazz.cast(Enum.valueOf(clazz, value));
         } else if (Intrinsics.areEqual(JvmClassMappingKt.getKotlinClass(clazz), Reflection.getOrCreateKotlinClass(KClass.class))) {
            Class loadedClass = Class.forName(value);
            Intrinsics.checkNotNullExpressionValue(loadedClass, "forName(value)");
            result = JvmClassMappingKt.getKotlinClass(loadedClass);
         } else if (Intrinsics.areEqual(clazz, Class.class)) {
            result = (Object)Class.forName(value);
         } else {
            result = value;
         }

         return result;
      } catch (Exception e) {
         throw new JsonDeserializationException("Failed to deserialize " + value + " to " + clazz, (Throwable)e);
      }
   }
}
