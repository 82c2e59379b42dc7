/*
 * Scans a JSON string one character at a time and reports its structure through the Callbacks
 * interface. parse hands every character, with its index and in order, to a Grupo built from the
 * callbacks and the text, then calls finish once after the last character. The class also holds
 * one shared regex for numbers and literals, reachable statically or through Companion.
 */
package app.json;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class JsonParser {
   public static final JsonParser.JsonParserCompanion Companion = new JsonParser.JsonParserCompanion((DefaultConstructorMarker)null);
   // Numbers and the literals null, true and false
   private static final Regex pattern = new Regex("-?([0-9]+(\\.[0-9]+)?([Ee][+-]?[0-9]+)?)|null|true|false");

   /**
    * Used as a whole match, the regex accepts text such as -12.5e+3, 0 or true, but not +1 or .5.
    */
   public static final Regex sharedPattern() {
      return pattern;
   }

   public final void parse(String json, JsonParser.Callbacks callbacks) {
      Intrinsics.checkNotNullParameter(json, "json");
      Intrinsics.checkNotNullParameter(callbacks, "callbacks");
      Grupo group = new Grupo(callbacks, json);
      int index = 0;

      for(int length = json.length(); index < length; ++index) {
         char ch = json.charAt(index);
         group.accept(this, ch, index);
      }

      group.finish();
   }

   public interface Callbacks {
      void onStartObject();

      void onKey(String key);

      void onStartArray();

      void onEndObject();

      void onEndArray();

      void onValue(JsonElement value);
   }

   public static final class JsonParserCompanion {
      private JsonParserCompanion() {
      }

      public final Regex getPattern() {
         return JsonParser.sharedPattern();
      }

      public JsonParserCompanion(DefaultConstructorMarker marker) {
         this();
      }
   }

}
