/*
 * Reflection helpers for type tests and member lookup. The is-predicates use
 * Class.isAssignableFrom, so most accept the named type and its subtypes or implementers. The
 * numeric and boolean ones accept exactly the primitive and its final wrapper. getAllFields and
 * getAllMethods walk the superclass chain recursively, findField searches that result, and
 * getTypeArguments reads generic arguments.
 */
package app.json;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class TypeUtilsKt {
   public static final boolean isTreeMap(Class type) {
      return TreeMap.class.isAssignableFrom(type);
   }

   /**
    * Linear scan in getAllFields order, so a field declared in a subclass is found before a
    * same-named one in a superclass; returns null when no class in the chain declares it. Private
    * and static fields count, since getDeclaredFields is used.
    */
   public static final Field findField(Class type, String name) {
      Field[] fields = getAllFields(type);
      int i = 0;
      int length = fields.length;

      Field result;
      while(true) {
         if (i >= length) {
            result = null;
            break;
         }

         Field element = fields[i];
         if (Intrinsics.areEqual(element.getName(), name)) {
            result = element;
            break;
         }

         ++i;
      }

      return result;
   }

   // Declared fields of the class followed by those of all its superclasses
   public static final Field[] getAllFields(Class type) {
      Field[] declaredFields = type.getDeclaredFields();
      Intrinsics.checkNotNullExpressionValue(declaredFields, "this.declaredFields");
      // Recursion stops where getSuperclass returns null, at Object, interfaces and primitives;
      // only the superclass chain is walked, so fields declared in implemented interfaces are not
      // included.
      Field[] superFields = type.getSuperclass() != null ? getAllFields(type.getSuperclass()) : new Field[0];
      // ArraysKt.plus builds a new array with the class's own fields first, then the inherited
      // ones.
      return (Field[])ArraysKt.plus(declaredFields, superFields);
   }

   // Declared methods of the class followed by those of all its superclasses
   public static final Method[] getAllMethods(Class type) {
      Method[] declaredMethods = type.getDeclaredMethods();
      Intrinsics.checkNotNullExpressionValue(declaredMethods, "this.declaredMethods");
      Method[] superMethods = type.getSuperclass() != null ? getAllMethods(type.getSuperclass()) : new Method[0];
      // Same layout as getAllFields: an overridden method appears once for each class that
      // declares it, subclass first.
      return (Method[])ArraysKt.plus(declaredMethods, superMethods);
   }

   /**
    * For List<String> returns [String], for Map<String, Integer> returns [String, Integer]; a raw
    * Class, type variable or wildcard gives an empty array, never null.
    */
   public static final Type[] getTypeArguments(Type type) {
      Object parameterized = type instanceof ParameterizedType ? (ParameterizedType)type : null;
      Type[] arguments = parameterized != null ? ((ParameterizedType)parameterized).getActualTypeArguments() : null;
      return arguments == null ? new Type[0] : arguments;
   }

   public static final boolean isArrayList(Class type) {
      return ArrayList.class.isAssignableFrom(type);
   }

   public static final boolean isBigDecimal(Class type) {
      return BigDecimal.class.isAssignableFrom(type);
   }

   public static final boolean isBoolean(Class type) {
      // Primitive isAssignableFrom holds only for the identical primitive, and Boolean is final,
      // so this is true for boolean and Boolean alone.
      return boolean.class.isAssignableFrom(type) || Boolean.class.isAssignableFrom(type) || Intrinsics.areEqual(boolean.class.isAssignableFrom(type), true);
   }

   /**
    * Map does not extend Collection, so isCollection(HashMap.class) is false.
    */
   public static final boolean isCollection(Class type) {
      return Collection.class.isAssignableFrom(type);
   }

   /**
    * isDouble(Double.class) skips the block and returns true; isDouble(float.class) fails all
    * three tests and returns false, since primitive widening is not considered.
    */
   public static final boolean isDouble(Class type) {
      boolean result;
      if (!double.class.isAssignableFrom(type) && !Double.class.isAssignableFrom(type)) {
         Class primitiveType = double.class;
         Boolean assignable = primitiveType != null ? primitiveType.isAssignableFrom(type) : null;
         if (!Intrinsics.areEqual(assignable, true)) {
            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   public static final boolean isFloat(Class type) {
      return float.class.isAssignableFrom(type) || Float.class.isAssignableFrom(type) || Intrinsics.areEqual(float.class.isAssignableFrom(type), true);
   }

   public static final boolean isHashMap(Class type) {
      return HashMap.class.isAssignableFrom(type);
   }

   /**
    * LinkedHashSet extends HashSet, so this is also true for LinkedHashSet; isLinkedHashSet must
    * be tested first to tell them apart.
    */
   public static final boolean isHashSet(Class type) {
      return HashSet.class.isAssignableFrom(type);
   }

   public static final boolean isInt(Class type) {
      return int.class.isAssignableFrom(type) || Integer.class.isAssignableFrom(type) || Intrinsics.areEqual(int.class.isAssignableFrom(type), true);
   }

   public static final boolean isIterable(Class type) {
      return Iterable.class.isAssignableFrom(type);
   }

   /**
    * True for JsonElement and every subclass, such as JsonArray or JsonNull.
    */
   public static final boolean isJsonElement(Class type) {
      return JsonElement.class.isAssignableFrom(type);
   }

   public static final boolean isLinkedHashSet(Class type) {
      return LinkedHashSet.class.isAssignableFrom(type);
   }

   /**
    * A LinkedList also passes isList and isListClass.
    */
   public static final boolean isLinkedList(Class type) {
      return LinkedList.class.isAssignableFrom(type);
   }

   public static final boolean isList(Class type) {
      return List.class.isAssignableFrom(type);
   }

   public static final boolean isLong(Class type) {
      return long.class.isAssignableFrom(type) || Long.class.isAssignableFrom(type) || Intrinsics.areEqual(long.class.isAssignableFrom(type), true);
   }

   public static final boolean isMap(Class type) {
      return Map.class.isAssignableFrom(type);
   }

   /**
    * Same test as isList; isMapClass and isSetClass likewise match isMap and isSet.
    */
   public static final boolean isListClass(Class type) {
      return List.class.isAssignableFrom(type);
   }

   public static final boolean isMapClass(Class type) {
      return Map.class.isAssignableFrom(type);
   }

   public static final boolean isSet(Class type) {
      return Set.class.isAssignableFrom(type);
   }

   public static final boolean isSetClass(Class type) {
      return Set.class.isAssignableFrom(type);
   }

   /**
    * Same shape as isDouble: true only for short and Short.
    */
   public static final boolean isShort(Class type) {
      boolean result;
      if (!short.class.isAssignableFrom(type) && !Short.class.isAssignableFrom(type)) {
         Class primitiveType = short.class;
         Boolean assignable = primitiveType != null ? primitiveType.isAssignableFrom(type) : null;
         if (!Intrinsics.areEqual(assignable, true)) {
            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   /**
    * String is final, so only String itself matches.
    */
   public static final boolean isString(Class type) {
      return String.class.isAssignableFrom(type);
   }
}
