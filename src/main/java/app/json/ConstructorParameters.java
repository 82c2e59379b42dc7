/*
 * Holds a reflective constructor together with its raw parameter types, generic parameter types
 * and parameter annotations, and hands each back unchanged through a getter.
 */
package app.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;

public final class ConstructorParameters {
   private final Constructor constructor;
   /**
    * The arrays are stored and returned by reference, so a caller that writes into a returned
    * array changes what every later getter call sees.
    */
   private final Class[] parameterTypes;
   private final Type[] genericParameterTypes;
   private final Iterable parameterAnnotations;

   public ConstructorParameters(Constructor constructor, Class[] parameterTypes, Type[] genericParameterTypes, Iterable parameterAnnotations) {
      this.constructor = constructor;
      this.parameterTypes = parameterTypes;
      this.genericParameterTypes = genericParameterTypes;
      this.parameterAnnotations = parameterAnnotations;
   }

   public final Constructor getConstructor() {
      return this.constructor;
   }

   public final Type[] getGenericParameterTypes() {
      return this.genericParameterTypes;
   }

   public final Iterable getParameterAnnotations() {
      return this.parameterAnnotations;
   }

   public final Class[] getParameterTypes() {
      return this.parameterTypes;
   }
}
