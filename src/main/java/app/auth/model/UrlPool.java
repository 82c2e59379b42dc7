/*
 * Interface for a set of URLs with a current pick and failure reporting; Companion.create builds a
 * RotatingUrlPool over the given list.
 */
package app.auth.model;

import java.util.List;

public interface UrlPool {
   UrlPool.Companion Companion = UrlPool.Companion.INSTANCE;

   app.http.Url current();

   int size();

   void markFailed(app.http.Url httpUrl);

   public static final class Companion {
      public static final UrlPool.Companion INSTANCE = new UrlPool.Companion();

      private Companion() {
      }

      public final UrlPool create(List<app.http.Url> urls) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(urls, "urls");
         return new RotatingUrlPool(urls);
      }
   }
}
