package app.remoteconfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;
import com.zalsavel.android.core.data.result.Success;

import app.auth.model.UrlPool;
import app.core.CodecUtilsKt;
import app.http.ConfigResponse;
import app.http.Url;
import app.json.JsonArray;
import app.json.JsonElement;
import app.json.JsonObject;
import app.json.JsonParser;
import app.json.JsonElementDeserializerContext;
import net.belrato.HeadersApi;

/**
 * The service URL pools from the service lookup, fetched once and kept; a failed lookup is tried
 * again on the next call. urlPool() is the mobile backend's pool ("API").
 */
public final class BaseUriRepository {
    public static final Factory factory = new Factory();
    public static final String MOBILE_SERVICE = "API";
    private final HeadersApi headersApi;
    private Map<String, UrlPool> pools;

    public BaseUriRepository(HeadersApi headersApi) {
        this.headersApi = headersApi;
    }

    public synchronized Result<Map<String, UrlPool>, Throwable> pools() {
        if (pools != null) {
            return ResultKt.asSuccess(pools);
        }
        Result<ConfigResponse<Map<String, List<String>>>, Throwable> response = headersApi.getHeaders();
        if (!(response instanceof Success)) {
            return ResultKt.asFailure(ResultKt.getError(response));
        }
        ConfigResponse<Map<String, List<String>>> lookup = ((Success<ConfigResponse<Map<String, List<String>>>, Throwable>) response).getValue();
        if (lookup.getBody() == null) {
            return ResultKt.asFailure(CodecUtilsKt.toCredentials(lookup));
        }
        pools = toPools(lookup.getBody());
        return ResultKt.asSuccess(pools);
    }

    public Result<UrlPool, Throwable> urlPool(String service) {
        Result<Map<String, UrlPool>, Throwable> all = pools();
        if (!(all instanceof Success)) {
            return ResultKt.asFailure(ResultKt.getError(all));
        }
        UrlPool pool = ((Success<Map<String, UrlPool>, Throwable>) all).getValue().get(service.toUpperCase(Locale.ROOT));
        return pool != null ? ResultKt.asSuccess(pool) : ResultKt.asFailure(new IllegalStateException("No URL pool for " + service));
    }

    public Result<UrlPool, Throwable> urlPool() {
        return urlPool(MOBILE_SERVICE);
    }

    /** A server error's body may carry a new lookup (name to URL list); it replaces the kept pools. */
    public synchronized void update(String body) {
        if (body == null) {
            return;
        }
        try {
            JsonElementDeserializerContext context = new JsonElementDeserializerContext();
            new JsonParser().parse(body, context);
            Object element = context.getDeserializedObject();
            if (element instanceof JsonObject) {
                Map<String, List<String>> lookup = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).getEntries()) {
                    if (entry.getValue() instanceof JsonArray) {
                        List<String> urls = new java.util.ArrayList<>();
                        for (JsonElement url : ((JsonArray) entry.getValue()).getValues()) {
                            urls.add(url.getAsJsonPrimitive().asString());
                        }
                        lookup.put(entry.getKey(), urls);
                    }
                }
                if (!lookup.isEmpty()) {
                    pools = toPools(lookup);
                }
            }
        } catch (RuntimeException ignored) {
            // Not a lookup: the kept pools stay.
        }
    }

    private static Map<String, UrlPool> toPools(Map<String, List<String>> lookup) {
        Map<String, UrlPool> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : lookup.entrySet()) {
            List<Url> urls = new java.util.ArrayList<>();
            for (String url : entry.getValue()) {
                urls.add(Url.parse(url));
            }
            if (!urls.isEmpty()) {
                result.put(entry.getKey().toUpperCase(Locale.ROOT), UrlPool.Companion.create(urls));
            }
        }
        return result;
    }

    public static final class Factory {
        private Factory() {
        }

        public BaseUriRepository create(HeadersApi headersApi) {
            return new BaseUriRepository(headersApi);
        }
    }
}
