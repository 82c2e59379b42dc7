/*
 * Stateless element for the JSON null literal, printed as null.
 */
package app.json;

public final class JsonNull extends JsonElement {
   public String toString() {
      return "null";
   }
}
