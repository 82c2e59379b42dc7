/*
 * Wraps an HTTP status code and a JSON object that may be null. The null check is done once, in
 * the constructor.
 */
package app.network;

import java.io.IOException;

import org.json.JSONObject;

public final class JsonApiResponse implements ApiResponse {
   private final int statusCode;
   private final JSONObject payload;
   private final boolean payloadPresent;

   public JsonApiResponse(int statusCode, JSONObject payload) {
      this.statusCode = statusCode;
      this.payload = payload;
      // Computed once; the payload field is final, so the flag cannot go out of step with it.
      this.payloadPresent = this.payload != null;
   }

   @Override
   public boolean hasPayload() {
      return this.payloadPresent;
   }

   @Override
   public <T> T parsePayload(ApiResponse.PayloadParser<T> parser) throws IOException {
      JSONObject json = this.payload;
      // With no payload the parser is never called, and the caller gets an IOException instead.
      if (json == null) {
         throw new IOException("Response has no payload");
      } else {
         return parser.parse(json);
      }
   }

   @Override
   public int getStatusCode() {
      return this.statusCode;
   }
}
