/*
 * Stateless singleton function that JsonObject.toString applies to each entry: it quotes the key
 * and appends the value's own toString, so nested objects and arrays print recursively.
 */
package app.json;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Formats a single object entry as "key":value
public final class JsonObjectEntryFormatter extends Lambda<CharSequence> implements Function1<Map.Entry<String, JsonElement>, CharSequence> {
   public static final JsonObjectEntryFormatter INSTANCE = new JsonObjectEntryFormatter();

   @Override
   public final CharSequence invoke(Map.Entry<String, JsonElement> $dstr$key$value) {
      Intrinsics.checkNotNullParameter($dstr$key$value, "$dstr$key$value");
      String key = (String)$dstr$key$value.getKey();
      JsonElement value = (JsonElement)$dstr$key$value.getValue();
      // The key is inserted without escaping; a key a with a JsonNull value prints as "a":null.
      return "\"" + key + "\":" + value;
   }

   public JsonObjectEntryFormatter() {
      super(1);
   }
}
