/*
 * Value object pairing a property name with a flag saying whether it should be deserialized;
 * equality and hashing use both fields.
 */
package app.json;

import kotlin.jvm.internal.Intrinsics;

public final class JsonKey {
   private final String name;
   private final boolean shouldDeserialize;

   public JsonKey(String name, boolean shouldDeserialize) {
      Intrinsics.checkNotNullParameter(name, "name");
      this.name = name;
      this.shouldDeserialize = shouldDeserialize;
   }

   public final String getName() {
      return this.name;
   }

   public final boolean getShouldDeserialize() {
      return this.shouldDeserialize;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof JsonKey)) {
         return false;
      } else {
         JsonKey key = (JsonKey)other;
         // Keys with the same name but different flags are not equal.
         if (!Intrinsics.areEqual(this.name, key.name)) {
            return false;
         } else {
            return this.shouldDeserialize == key.shouldDeserialize;
         }
      }
   }

   public int hashCode() {
      // The name's hash times 31, plus 1 when the flag is set, with int overflow wrapping; for
      // name a (hash 97) this gives 3007, or 3008 with the flag.
      int result = this.name.hashCode() * 31;
      int flag = this.shouldDeserialize ? 1 : 0;
      return result + flag;
   }

   public String toString() {
      return "JsonKey(name=" + this.name + ", shouldDeserialize=" + this.shouldDeserialize + ')';
   }
}
