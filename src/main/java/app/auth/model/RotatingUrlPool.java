package app.auth.model;

import java.util.List;

public final class RotatingUrlPool implements UrlPool {
   private int index;
   private final List<n6.t_2> urls;

   public RotatingUrlPool(List<n6.t_2> urls) {
      sb.o_2.f(urls, "urls");
      this.urls = urls;
   }

   public n6.t_2 current() {
      // The index only grows and wraps by modulo. With two URLs, index 3 selects entry 1. An empty
      // list divides by zero.
      return this.urls.get(this.index % this.urls.size());
   }

   // Moves on to the next URL only when the failed one is the current one
   public void markFailed(n6.t_2 httpUrl) {
      sb.o_2.f(httpUrl, "httpUrl");
      if (sb.o_2.a(this.current().j(), httpUrl.j()) && sb.o_2.a(this.current().c(), httpUrl.c()) && this.current().f() == httpUrl.f()) {
         ++this.index;
      }

   }

   public int size() {
      return this.urls.size();
   }
}
