/*
 * Cookie store for java.net cookie handling that stages changes in memory and writes them to a
 * CookieStorage only when evictExpired runs. add stages changes per URI host: names of cookies
 * that arrived already expired, and live cookies waiting to be saved. get reads from storage
 * alone, so cookies added since the last evictExpired are not returned. evictExpired merges each
 * host's staged changes into its stored list, drops expired entries, saves the result and empties
 * the staging map. The remaining CookieStore methods throw AssertionError.
 */
package app.http;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a storage for holding HTTP cookies.
 */
public final class PersistentCookieStore implements CookieStore {

    /**
     * Keyed by host. The first list holds cookie names to delete from storage; the second holds
     * new Cookie records waiting to be saved.
     */
    private final Map<String, Pair<List<String>, List<Cookie>>> cookies;

    private final CookieStorage storage;

    public PersistentCookieStore(@NotNull CookieStorage storage) {
        super();
        Intrinsics.checkNotNullParameter(storage, "storage");
        this.storage = storage;
        this.cookies = new LinkedHashMap();
    }

    private Cookie toRecord(@NotNull HttpCookie $this$asRecord) {
        // A positive Max-Age becomes an absolute time: max-age 3600 at time T gives T + 3,600,000
        // ms. Other values pass through unchanged, so -1 stays -1 (no expiry for Cookie) and 0
        // stays 0, which Cookie.isExpired treats as expired.
        long expires = $this$asRecord.getMaxAge() > 0 ? System.currentTimeMillis() + ($this$asRecord.getMaxAge() * 1000) : $this$asRecord.getMaxAge();
        String str = $this$asRecord.getName();
        Intrinsics.checkNotNullExpressionValue(str, "name");
        String str2 = $this$asRecord.getValue();
        Intrinsics.checkNotNullExpressionValue(str2, "value");
        String domain = $this$asRecord.getDomain();
        String path = $this$asRecord.getPath();
        return new Cookie(str, str2, expires, domain, path, $this$asRecord.getSecure());
    }

    public final void evictExpired() {

        // Iterate through cookies store and cleanup
        for (Map.Entry<String, Pair<List<String>, List<Cookie>>> entry : cookies.entrySet()) {
            String uri = entry.getKey();
            Pair<List<String>, List<Cookie>> pair = entry.getValue();


            // map that filters out expired cookies
            Map storeMap = new LinkedHashMap();
            // get old cookies for the specified uri
            Iterable $this$filterNot$iv = storage.load(uri);

            // Stored cookies that have expired are dropped before merging, so the save at the end
            // purges them from storage too.
            Collection destination$iv$iv = new ArrayList();
            for (Object element$iv$iv : $this$filterNot$iv) {
                if (!((Cookie) element$iv$iv).isExpired()) {
                    destination$iv$iv.add(element$iv$iv);
                }
            }

            Iterable<Cookie> $this$mapTo$iv$iv = (List<Cookie>) destination$iv$iv;
            // Entries are keyed by cookie name alone, so among records sharing a name the last one
            // put in wins, whatever its domain or path.
            Collection destination$iv$iv$iv = new ArrayList(CollectionsKt.collectionSizeOrDefault($this$mapTo$iv$iv, 10));
            for (Cookie it : $this$mapTo$iv$iv) {
                destination$iv$iv$iv.add(new Pair<>(it.getName(), it));
            }

            MapsKt.toMap((Iterable) destination$iv$iv$iv, storeMap);


            // remove cookies marked as expired
            for (String name : pair.getFirst()) {
                // Deletions are applied before new records are merged. A cookie deleted and then
                // set again in the same cycle is therefore saved with its new value.
                storeMap.remove(name);
            }


            // add new cookie that is not expired
            Iterable $this$mapNotNull$iv$iv = pair.getSecond();
            Collection destination$iv$iv$iv$iv = new ArrayList();
            for (Object element$iv$iv$iv$iv : $this$mapNotNull$iv$iv) {
                Cookie it = (Cookie) element$iv$iv$iv$iv;

                Pair key$iv;
                // A staged cookie can expire while waiting to be saved; such a record is skipped
                // here and never reaches storage.
                if (it.isExpired()) {
                    key$iv = null;
                } else {
                    key$iv = new Pair<>(it.getName(), it);
                }

                if (key$iv != null) {
                    destination$iv$iv$iv$iv.add(key$iv);
                }
            }

            Iterable $this$toMap$iv$iv = (List) destination$iv$iv$iv$iv;
            MapsKt.toMap($this$toMap$iv$iv, storeMap);


            // finally save the remaining non-expired cookies
            storage.save(uri, CollectionsKt.toList(storeMap.values()));
        }
        // The map is cleared after the loop, so each staged change is saved once. A later call
        // only processes hosts that received add calls since.
        cookies.clear();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(cookie, "cookie");

        Map $this$getOrPut$iv = this.cookies;
        // The host is the grouping key, so different paths or ports of one host share an entry. A
        // URI without a host fails this null check.
        String key$iv = uri.getHost();
        Intrinsics.checkNotNullExpressionValue(key$iv, "uri.host");

        Object answer$iv;
        Object value$iv = this.cookies.get(key$iv);
        if (value$iv == null) {
            answer$iv = new Pair(new ArrayList(), new ArrayList());
            $this$getOrPut$iv.put(key$iv, answer$iv);
        } else {
            answer$iv = value$iv;
        }

        Pair pair = (Pair) answer$iv;
        // An already expired cookie, for example one with Max-Age 0, counts as a deletion. Its
        // name is queued for removal from storage, and any staged record with that name is
        // discarded, so an earlier set in the same cycle does not survive.
        if (((HttpCookie) cookie).hasExpired()) {

            List names = (List) pair.getFirst();
            Object it = ((HttpCookie) cookie).getName();
            Intrinsics.checkNotNullExpressionValue(it, "cookie.name");
            names.add(it);
            Iterator pending = ((List) pair.getSecond()).iterator();
            while (pending.hasNext()) {
                if (((Cookie) pending.next()).getName().equals(it)) {
                    pending.remove();
                }
            }
        } else {
            ((List) pair.getSecond()).add(toRecord((HttpCookie) cookie));
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        CookieStorage cookieStorage = this.storage;
        String host = uri.getHost();
        Intrinsics.checkNotNullExpressionValue(host, "uri.host");

        // Only storage is read, not the staged map, and expired stored cookies are filtered out.
        // Each remaining record is turned back into an HttpCookie by Cookie.toHttpCookie, which
        // recomputes Max-Age in seconds from the time left.
        Iterable $this$filterNot$iv = cookieStorage.load(host);
        Collection destination$iv$iv = new ArrayList();

        Iterator iterator;
        for (iterator = $this$filterNot$iv.iterator(); iterator.hasNext(); ) {
            Object element$iv$iv = iterator.next();

            if (!((Cookie) element$iv$iv).isExpired()) {
                destination$iv$iv.add(element$iv$iv);
            }
        }

        Iterable $this$mapTo$iv$iv = (Iterable) destination$iv$iv;
        Collection destination$iv$iv$iv = new ArrayList(CollectionsKt.collectionSizeOrDefault($this$mapTo$iv$iv, 10));

        for (Object element : $this$mapTo$iv$iv) {
            Cookie it = (Cookie) element;
            destination$iv$iv$iv.add(it.toHttpCookie());
        }

        // A new mutable list is returned, so callers may change it without changing the stored
        // records.
        return CollectionsKt.toMutableList((Collection) destination$iv$iv$iv);

    }

    @Override
    public List<HttpCookie> getCookies() {

        // Only add and get are meant to be used on this store; this method and the ones below fail
        // with AssertionError instead of returning data.
        throw new AssertionError("Current implementation should never call this method");
    }

    @Override
    public List<URI> getURIs() {

        throw new AssertionError("Current implementation should never call this method");
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        Intrinsics.checkNotNullParameter(cookie, "cookie");
        throw new AssertionError("Current implementation should never call this method");
    }

    @Override
    public boolean removeAll() {

        throw new AssertionError("Current implementation should never call this method");
    }
}
