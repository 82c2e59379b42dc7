/*
 * Supplies one fixed header list, a single API-Version pair, shared by every caller of getHeaders.
 */
package net.ixrino;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ApiHeaders {
    private static final List<Pair<String, String>> headers = CollectionsKt.listOf(new Pair<>("API-Version", "22"));

    public static final List getHeaders() {
        return headers;
    }
}
