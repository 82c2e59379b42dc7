/*
 * Unchecked exception thrown when a JSON value or text cannot be converted to the requested class;
 * it carries a message and optionally the underlying cause.
 */
package app.json;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class JsonDeserializationException extends RuntimeException {
   public JsonDeserializationException(String message, Throwable cause) {
      super(message, cause);
      Intrinsics.checkNotNullParameter(message, "message");
   }

   // Default-argument constructor: bit 2 of the mask leaves the cause out
   public JsonDeserializationException(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
      this(message, (mask & 2) != 0 ? null : cause);
   }
}
