/*
 * Cycles through a fixed list of URLs and moves past one only after it is reported as failed.
 */
package app.auth.model;

import java.util.List;

public final class RotatingUrlPool implements UrlPool {
   private int index;
   private final List<app.http.Url> urls;

   public RotatingUrlPool(List<app.http.Url> urls) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(urls, "urls");
      this.urls = urls;
   }

   public app.http.Url current() {
      // Wraps the counter with modulo: with three URLs and index 4, the URL at position 1 is
      // returned. An empty list throws ArithmeticException.
      return this.urls.get(this.index % this.urls.size());
   }

   // Moves on to the next URL only when the failed one is the current one
   public void markFailed(app.http.Url httpUrl) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(httpUrl, "httpUrl");
      // The path is ignored; only scheme, host and port decide a match.
      if (kotlin.jvm.internal.Intrinsics.areEqual(this.current().getScheme(), httpUrl.getScheme()) && kotlin.jvm.internal.Intrinsics.areEqual(this.current().getHost(), httpUrl.getHost()) && this.current().getPort() == httpUrl.getPort()) {
         ++this.index;
      }

   }

   public int size() {
      return this.urls.size();
   }
}
