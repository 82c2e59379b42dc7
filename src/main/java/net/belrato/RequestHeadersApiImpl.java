package net.belrato;

import com.zalsavel.android.core.data.result.Result;

import java.util.List;
import java.util.Map;

import app.core.BackendEnvironment;
import app.http.ConfigResponse;
import app.http.HttpClient;

/** The service lookup for one signed-in user: the same lookup, with the user's bearer token. */
final class RequestHeadersApiImpl implements RequestHeadersApi {
    private final HttpClient httpClient;
    private final BackendEnvironment environment;

    RequestHeadersApiImpl(HttpClient httpClient, BackendEnvironment environment) {
        this.httpClient = httpClient;
        this.environment = environment;
    }

    @Override
    public Result<ConfigResponse<Map<String, List<String>>>, Throwable> getHeadersFor(String target) {
        return HeadersApiImpl.lookup(httpClient, environment, target);
    }
}
