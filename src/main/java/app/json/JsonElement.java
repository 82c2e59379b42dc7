/*
 * Base of the JSON tree types. Each getAs accessor narrows this element to one subclass by an
 * instanceof check and otherwise throws IllegalStateException naming the expected type, so a
 * JsonNull, for one, fails all three. The deserializer and the tree builder rely on this to stop
 * on a value of the wrong shape.
 */
package app.json;

public abstract class JsonElement {
   public final JsonArray getAsJsonArray() {
      JsonArray array;
      if (this instanceof JsonArray) {
         array = (JsonArray)this;
      } else {
         array = null;
      }

      if (array == null) {
         throw new IllegalStateException(("Element is not of type JsonArray").toString());
      } else {
         return array;
      }
   }

   public final JsonObject getAsJsonObject() {
      JsonObject object;
      if (this instanceof JsonObject) {
         object = (JsonObject)this;
      } else {
         object = null;
      }

      if (object == null) {
         throw new IllegalStateException(("Element is not of type JsonObject").toString());
      } else {
         return object;
      }
   }

   public final JsonPrimitive getAsJsonPrimitive() {
      JsonPrimitive primitive;
      if (this instanceof JsonPrimitive) {
         primitive = (JsonPrimitive)this;
      } else {
         primitive = null;
      }

      if (primitive == null) {
         throw new IllegalStateException(("Element is not of type JsonPrimitive").toString());
      } else {
         return primitive;
      }
   }
}
