/*
 * Cookie storage kept in memory for the life of this instance, with one list of cookies per string
 * key in insertion order. There is no eviction and no synchronisation.
 */
package app.network;

import app.http.Cookie;
import app.http.CookieStorage;

import kotlin.collections.CollectionsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ResponseCache implements CookieStorage {
   private final Map<String, List<Cookie>> cache = new LinkedHashMap();

   /**
    * A key with nothing stored yields CollectionsKt.emptyList() rather than null.
    */
   @Override
   public List<Cookie> load(String key) {
      List<Cookie> cookies = this.cache.get(key);
      // An immutable empty list is returned instead of null, so callers can iterate without a null
      // check.
      return cookies != null ? cookies : CollectionsKt.emptyList();
   }

   @Override
   public void save(String key, List<Cookie> cookies) {
      // Replaces any list already stored under the key rather than merging with it, and keeps the
      // caller's list reference.
      this.cache.put(key, cookies);
   }
}
