/*
 * Object node of the JSON tree, backed by a LinkedHashMap so entries keep insertion order for
 * iteration and toString. Writing an existing key replaces its value but keeps its original
 * position.
 */
package app.json;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class JsonObject extends JsonElement {
   private final Map properties = (Map)(new LinkedHashMap());
   /**
    * keys, values and entries are live views of properties, so they reflect later writes, and
    * removals made through them change the object.
    */
   private final Set keys = this.properties.keySet();
   private final Collection values = this.properties.values();
   private final Set entries = this.properties.entrySet();

   public final Set<Map.Entry<String, JsonElement>> getEntries() {
      return this.entries;
   }

   public final JsonElement get(String key) {
      Intrinsics.checkNotNullParameter(key, "key");
      // Returns null when the key is absent.
      return (JsonElement)this.properties.get(key);
   }

   /**
    * Same write as put, but returns this so calls can be chained.
    */
   public final JsonObject add(String key, JsonElement value) {
      Intrinsics.checkNotNullParameter(key, "key");
      Intrinsics.checkNotNullParameter(value, "value");
      this.properties.put(key, value);
      return this;
   }

   public final void put(String key, JsonElement value) {
      Intrinsics.checkNotNullParameter(key, "key");
      Intrinsics.checkNotNullParameter(value, "value");
      this.properties.put(key, value);
   }

   public String toString() {
      return CollectionsKt.joinToString((Iterable)this.properties.entrySet(), (CharSequence)",", (CharSequence)"{", (CharSequence)"}", -1, (CharSequence)"...", (Function1)JsonObjectEntryFormatter.INSTANCE);
   }
}
