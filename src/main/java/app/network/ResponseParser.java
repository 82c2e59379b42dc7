/*
 * Turns a response body string into an ApiResponse. The single ParserFactory instance, reachable
 * as both Companion and FACTORY, hands out DefaultResponseParser instances.
 */
package app.network;

import java.io.IOException;

public interface ResponseParser {
   ResponseParser.ParserFactory Companion = ResponseParser.ParserFactory.INSTANCE;
   /** The reader registries' name for Companion. */
   ResponseParser.ParserFactory FACTORY = ResponseParser.ParserFactory.INSTANCE;

   ApiResponse parse(String body) throws IOException;

   public static final class ParserFactory {
      public static final ResponseParser.ParserFactory INSTANCE = new ResponseParser.ParserFactory();

      private ParserFactory() {
      }

      public final ResponseParser createParser() {
         // A new parser is created on every call; nothing is cached here.
         return new DefaultResponseParser();
      }

      /** The reader registries' name for createParser. */
      public final ResponseParser create() {
         return createParser();
      }
   }
}
