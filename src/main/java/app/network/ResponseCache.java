package app.network;

import app.http.Cookie;
import app.http.CookieStorage;

import util.Codec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ResponseCache implements CookieStorage {
   private final Map<String, List<Cookie>> cache = new LinkedHashMap();

   /**
    * A key with nothing stored yields Codec.emptyList() rather than null.
    */
   @Override
   public List<Cookie> getResponses(String key) {
      List<Cookie> cookies = this.cache.get(key);
      return cookies != null ? cookies : Codec.emptyList();
   }

   @Override
   public void putResponses(String key, List<Cookie> cookies) {
      // Replaces any list already under the key; the map keeps the caller's list object itself.
      this.cache.put(key, cookies);
   }
}
