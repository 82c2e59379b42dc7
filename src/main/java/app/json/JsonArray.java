/*
 * Array node of the JSON tree: elements are appended in order with add, read back through
 * getValues and printed by toString.
 */
package app.json;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class JsonArray extends JsonElement {
   private final List values = (List)(new ArrayList());
   /**
    * Set in the constructor to the very same list object as values, so getValues exposes the live
    * backing list rather than a copy.
    */
   private final List valuesView;

   public final JsonArray add(JsonElement value) {
      Intrinsics.checkNotNullParameter(value, "value");
      this.values.add(value);
      return this;
   }

   public final List<JsonElement> getValues() {
      return this.valuesView;
   }

   public String toString() {
      // Joins the elements' own toString results with commas inside brackets; the limit of -1
      // means no truncation, so two JsonNull elements print as [null,null].
      return CollectionsKt.joinToString((Iterable)this.values, (CharSequence)",", (CharSequence)"[", (CharSequence)"]", -1, (CharSequence)"...", (Function1)null);
   }

   public JsonArray() {
      super();
      this.valuesView = this.values;
   }
}
