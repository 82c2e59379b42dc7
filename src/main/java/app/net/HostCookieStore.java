package app.net;

import hc.n_2;
import hc.o_2;
import hc.v_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HostCookieStore implements o_2 {

    private final Map<String, List<n_2>> cookiesByHost = new LinkedHashMap<String, List<n_2>>();

    @Override
    public void a(v_2 request, List<n_2> cookies) {
        // Replaces any list saved earlier for the same host; cookies are never merged across
        // calls.
        cookiesByHost.put(request.r().getHost(), cookies);
    }

    @Override public List<n_2> b(v_2 request) {
        List<n_2> cookies = cookiesByHost.get(request.r().getHost());
        // A host with nothing saved gets a new empty list, never null.
        return cookies != null ? cookies : new ArrayList<n_2>();
    }
}
