package app.interceptors;

import java.io.IOException;
import java.util.List;

import kotlin.Pair;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Adds a session's fixed headers (e.g. API-Version for card payments) to each call. */
public final class ListBodyConverter implements Interceptor {
    private final List<Pair<String, String>> headers;

    public ListBodyConverter(List<Pair<String, String>> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        for (Pair<String, String> header : headers) {
            request.header(header.getFirst(), header.getSecond());
        }
        return chain.proceed(request.build());
    }
}
