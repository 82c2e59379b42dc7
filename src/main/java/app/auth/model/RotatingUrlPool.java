package app.auth.model;

import java.util.List;

public final class RotatingUrlPool implements UrlPool {
   private int index;
   private final List<n6.t_2> urls;

   public RotatingUrlPool(List<n6.t_2> urls) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(urls, "urls");
      this.urls = urls;
   }

   public n6.t_2 current() {
      // The index only grows and wraps by modulo. With two URLs, index 3 selects entry 1. An empty
      // list divides by zero.
      return this.urls.get(this.index % this.urls.size());
   }

   // Moves on to the next URL only when the failed one is the current one
   public void markFailed(n6.t_2 httpUrl) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(httpUrl, "httpUrl");
      if (kotlin.jvm.internal.Intrinsics.areEqual(this.current().j(), httpUrl.j()) && kotlin.jvm.internal.Intrinsics.areEqual(this.current().c(), httpUrl.c()) && this.current().f() == httpUrl.f()) {
         ++this.index;
      }

   }

   public int size() {
      return this.urls.size();
   }
}
