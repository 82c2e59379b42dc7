/*
 * A status code plus an optional JSON payload, decoded through a caller-supplied PayloadParser
 * that may throw IOException.
 */
package app.network;

import java.io.IOException;

import org.json.JSONObject;

public interface ApiResponse {
   boolean hasPayload();

   <T> T parsePayload(PayloadParser<T> parser) throws IOException;

   int getStatusCode();

   public static interface PayloadParser<T> {
      T parse(JSONObject json) throws IOException;
   }
}
