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
   /**
    * Like the other is* checks, this uses isAssignableFrom, so subclasses count too: a TreeMap
    * subclass passes.
    */
   public static final boolean isTreeMap(Class $this$isTreeMap) {
      return TreeMap.class.isAssignableFrom($this$isTreeMap);
   }

   /**
    * Returns the first field with this name in getAllFields order, so a subclass field hides a
    * same-named superclass field; null if no class in the chain declares it.
    */
   public static final Field findField(Class $this$findField, String name) {
      Field[] fields = getAllFields($this$findField);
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
   public static final Field[] getAllFields(Class $this$allFields) {
      Field[] declaredFields = $this$allFields.getDeclaredFields();
      Intrinsics.checkNotNullExpressionValue(declaredFields, "this.declaredFields");
      // Recursion stops at a class with no superclass: Object, an interface, a primitive or void.
      Field[] superFields = $this$allFields.getSuperclass() != null ? getAllFields(((Class)$this$allFields).getSuperclass()) : new Field[0];
      return (Field[])ArraysKt.plus(declaredFields, superFields);
   }

   // Declared methods of the class followed by those of all its superclasses
   public static final Method[] getAllMethods(Class $this$allMethods) {
      Method[] declaredMethods = $this$allMethods.getDeclaredMethods();
      Intrinsics.checkNotNullExpressionValue(declaredMethods, "this.declaredMethods");
      Method[] superMethods = $this$allMethods.getSuperclass() != null ? getAllMethods(((Class)$this$allMethods).getSuperclass()) : new Method[0];
      return (Method[])ArraysKt.plus(declaredMethods, superMethods);
   }

   /**
    * Non-parameterized types, such as a raw Class, give an empty array; List<String> gives
    * [String].
    */
   public static final Type[] getTypeArguments(Type $this$typeArguments) {
      Object parameterized = $this$typeArguments instanceof ParameterizedType ? (ParameterizedType)$this$typeArguments : null;
      Type[] arguments = parameterized != null ? ((ParameterizedType)parameterized).getActualTypeArguments() : null;
      return arguments == null ? new Type[0] : arguments;
   }

   public static final boolean isArrayList(Class $this$isArrayList) {
      return ArrayList.class.isAssignableFrom($this$isArrayList);
   }

   public static final boolean isBigDecimal(Class $this$isBigDecimal) {
      return BigDecimal.class.isAssignableFrom($this$isBigDecimal);
   }

   /**
    * isAssignableFrom on a primitive matches only that same primitive, so only boolean.class or
    * Boolean.class pass.
    */
   public static final boolean isBoolean(Class $this$isBoolean) {
      return boolean.class.isAssignableFrom($this$isBoolean) || Boolean.class.isAssignableFrom($this$isBoolean) || Intrinsics.areEqual(boolean.class.isAssignableFrom($this$isBoolean), true);
   }

   /**
    * Map types are not Collections and give false here.
    */
   public static final boolean isCollection(Class $this$isCollection) {
      return Collection.class.isAssignableFrom($this$isCollection);
   }

   /**
    * Matches primitive double and the Double wrapper only; float and Float do not pass.
    */
   public static final boolean isDouble(Class $this$isDouble) {
      boolean result;
      if (!double.class.isAssignableFrom($this$isDouble) && !Double.class.isAssignableFrom($this$isDouble)) {
         Class primitiveType = double.class;
         Boolean assignable = primitiveType != null ? primitiveType.isAssignableFrom($this$isDouble) : null;
         if (!Intrinsics.areEqual(assignable, true)) {
            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   public static final boolean isFloat(Class $this$isFloat) {
      return float.class.isAssignableFrom($this$isFloat) || Float.class.isAssignableFrom($this$isFloat) || Intrinsics.areEqual(float.class.isAssignableFrom($this$isFloat), true);
   }

   /**
    * Also true for LinkedHashMap, a HashMap subclass.
    */
   public static final boolean isHashMap(Class $this$isHashMap) {
      return HashMap.class.isAssignableFrom($this$isHashMap);
   }

   /**
    * Also true for LinkedHashSet, so test isLinkedHashSet first when the two must be told apart.
    */
   public static final boolean isHashSet(Class $this$isHashSet) {
      return HashSet.class.isAssignableFrom($this$isHashSet);
   }

   /**
    * No widening applies: isInt(short.class) is false, and isLong(int.class) is false too.
    */
   public static final boolean isInt(Class $this$isInt) {
      return int.class.isAssignableFrom($this$isInt) || Integer.class.isAssignableFrom($this$isInt) || Intrinsics.areEqual(int.class.isAssignableFrom($this$isInt), true);
   }

   /**
    * True for every Collection type, since Collection extends Iterable.
    */
   public static final boolean isIterable(Class $this$isIterable) {
      return Iterable.class.isAssignableFrom($this$isIterable);
   }

   /**
    * True for JsonArray, JsonObject, JsonNull and any other JsonElement subclass.
    */
   public static final boolean isJsonElement(Class $this$isJsonElement) {
      return JsonElement.class.isAssignableFrom($this$isJsonElement);
   }

   public static final boolean isLinkedHashSet(Class $this$isLinkedHashSet) {
      return LinkedHashSet.class.isAssignableFrom($this$isLinkedHashSet);
   }

   public static final boolean isLinkedList(Class $this$isLinkedList) {
      return LinkedList.class.isAssignableFrom($this$isLinkedList);
   }

   public static final boolean isList(Class $this$isList) {
      return List.class.isAssignableFrom($this$isList);
   }

   public static final boolean isLong(Class $this$isLong) {
      return long.class.isAssignableFrom($this$isLong) || Long.class.isAssignableFrom($this$isLong) || Intrinsics.areEqual(long.class.isAssignableFrom($this$isLong), true);
   }

   public static final boolean isMap(Class $this$isMap) {
      return Map.class.isAssignableFrom($this$isMap);
   }

   public static final boolean isListClass(Class $this$isListClass) {
      return List.class.isAssignableFrom($this$isListClass);
   }

   public static final boolean isMapClass(Class $this$isMapClass) {
      return Map.class.isAssignableFrom($this$isMapClass);
   }

   public static final boolean isSet(Class $this$isSet) {
      return Set.class.isAssignableFrom($this$isSet);
   }

   public static final boolean isSetClass(Class $this$isSetClass) {
      return Set.class.isAssignableFrom($this$isSetClass);
   }

   public static final boolean isShort(Class $this$isShort) {
      boolean result;
      if (!short.class.isAssignableFrom($this$isShort) && !Short.class.isAssignableFrom($this$isShort)) {
         Class primitiveType = short.class;
         Boolean assignable = primitiveType != null ? primitiveType.isAssignableFrom($this$isShort) : null;
         if (!Intrinsics.areEqual(assignable, true)) {
            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   /**
    * String is final, so only String.class itself passes.
    */
   public static final boolean isString(Class $this$isString) {
      return String.class.isAssignableFrom($this$isString);
   }
}
