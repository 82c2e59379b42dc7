/*
 * Persists OkHttp cookies through a CookieStorage keyed by host, merging cookies by name in
 * saveFromResponse and rebuilding OkHttp cookies in loadForRequest. Both methods drop stored
 * cookies whose isExpired check is true, so expired records are pruned the next time a response
 * saves cookies for that host.
 */
package app.cytevan;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import app.http.Cookie;
import app.http.CookieStorage;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link CookieJar} implementation backed by a {@link CookieStorage}.
 *
 * This class acts as a bidirectional adapter between:
 * - okhttp3 cookie handling
 * - internal storage-based cookie abstraction
 *
 * It filters expired cookies and persists updates.
 */
public final class StorageCookieJar implements CookieJar {

    private final CookieStorage storage;

    public StorageCookieJar(CookieStorage storage) {
        Intrinsics.checkNotNullParameter(storage, "storage");
        this.storage = storage;
    }

    /**
     * Copies the six fields OkHttp exposes into a storage record, keeping OkHttp's expiry in
     * milliseconds as it is.
     */
    private final Cookie toRecord(okhttp3.Cookie okCookie) {
        return new Cookie(okCookie.name(), okCookie.value(), okCookie.expiresAt(), okCookie.domain(), okCookie.path(), okCookie.secure());
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<okhttp3.Cookie> cookies) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(cookies, "cookies");
        // The merge map is keyed only by cookie name, so cookies with the same name but a
        // different path or domain on one host replace one another.
        Map<String, Cookie> merged = new LinkedHashMap<>();

        // Step 1: merge stored cookies that have not expired
        List<Cookie> stored = new ArrayList<>();
        for (Cookie cookie : this.storage.load(url.host())) {
            if (!cookie.isExpired()) {
                stored.add(cookie);
            }
        }
        Collection<Pair<String, Cookie>> storedPairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(stored, 10));
        for (Cookie cookie : stored) {
            storedPairs.add(new Pair<>(cookie.getName(), cookie));
        }
        // toMap puts each pair into merged, so later entries with the same name overwrite earlier
        // ones.
        MapsKt.toMap(storedPairs, merged);

        // Step 2: apply incoming cookies; an expired one removes the stored entry
        Collection<Pair<String, Cookie>> incomingPairs = new ArrayList<>();
        for (okhttp3.Cookie okCookie : cookies) {
            Pair<String, Cookie> pair;
            // An incoming cookie whose expiry is already past deletes the stored cookie of that
            // name instead of being saved, which is how a server clears a cookie.
            if (okCookie.expiresAt() < System.currentTimeMillis()) {
                merged.remove(okCookie.name());
                pair = null;
            } else {
                pair = new Pair<>(okCookie.name(), toRecord(okCookie));
            }
            if (pair != null) {
                incomingPairs.add(pair);
            }
        }
        // Incoming cookies are added after the stored ones, so a new "sid" replaces a stored "sid"
        // while stored cookies with other names are kept.
        MapsKt.toMap(incomingPairs, merged);

        // Step 3: persist merged result
        this.storage.save(url.host(), CollectionsKt.toList(merged.values()));
    }

    @Override
    public List<okhttp3.Cookie> loadForRequest(HttpUrl url) {
        Intrinsics.checkNotNullParameter(url, "url");
        List<Cookie> list = new ArrayList<>();

        // Cookies are looked up by host only; the request path and scheme do not filter what is
        // returned.
        for (Cookie element : this.storage.load(url.host())) {
            if (!element.isExpired()) {
                list.add(element);
            }
        }

        Collection<okhttp3.Cookie> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));

        for (Cookie cookie : list) {
            okhttp3.Cookie.Builder builder = new okhttp3.Cookie.Builder().name(cookie.getName()).value(cookie.getValue());
            // An expiry of zero or less leaves the builder's default expiry in place.
            if (cookie.getExpiresAt() > 0L) {
                builder.expiresAt(cookie.getExpiresAt());
            }

            String domain = cookie.getDomain();
            if (domain != null) {
                builder.domain(domain);
            }

            String path = cookie.getPath();
            if (path != null) {
                builder.path(path);
            }

            if (cookie.getSecure()) {
                builder.secure();
            }

            // build() throws when the builder has no domain, so a stored cookie with a null domain
            // fails the whole load.
            destination.add(builder.build());
        }

        return CollectionsKt.toMutableList(destination);
    }
}
