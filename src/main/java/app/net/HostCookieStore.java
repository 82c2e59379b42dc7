/*
 * Keeps cookies in memory per host name, with both methods synchronized on the store.
 */
package app.net;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HostCookieStore implements CookieJar {

    private final Map<String, List<Cookie>> cookiesByHost = new LinkedHashMap<String, List<Cookie>>();

    @Override
    public synchronized void saveFromResponse(HttpUrl request, List<Cookie> cookies) {
        // Each response replaces the whole list for its host, so cookies saved from earlier
        // responses to that host are dropped whatever their path or name.
        cookiesByHost.put(request.uri().getHost(), cookies);
    }

    @Override public synchronized List<Cookie> loadForRequest(HttpUrl request) {
        List<Cookie> cookies = cookiesByHost.get(request.uri().getHost());
        // An unknown host gets a new empty list; a known host gets the stored list itself.
        return cookies != null ? cookies : new ArrayList<Cookie>();
    }
}
