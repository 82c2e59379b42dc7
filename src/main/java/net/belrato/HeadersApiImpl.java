package net.belrato;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;

import java.util.List;
import java.util.Map;

import app.core.BackendEnvironment;
import app.http.ConfigResponse;
import app.http.HttpClient;
import app.http.HttpMethod;
import app.http.Request;
import app.http.Url;
import app.json.JsonDeserializer;

/** The service lookup: GET on the environment's lookup URL, answering service name to URL list. */
final class HeadersApiImpl implements HeadersApi {
    private final HttpClient httpClient;
    private final BackendEnvironment environment;

    HeadersApiImpl(HttpClient httpClient, BackendEnvironment environment) {
        this.httpClient = httpClient;
        this.environment = environment;
    }

    @Override
    public Result<ConfigResponse<Map<String, List<String>>>, Throwable> getHeaders() {
        return lookup(httpClient, environment, null);
    }

    /** The lookup call, for a signed-in user when a bearer token is given. */
    static Result<ConfigResponse<Map<String, List<String>>>, Throwable> lookup(HttpClient httpClient, BackendEnvironment environment, String bearer) {
        Request.Builder request = new Request.Builder()
                .url(Url.parse(environment.getBaseUrl()))
                .method(HttpMethod.GET)
                .header("Client-Id", environment.getLoginUrl());
        if (bearer != null) {
            request.header("Authorization", "Bearer " + bearer);
        }
        Request built = request.build();
        return ResultKt.runCatchingToResult(() -> httpClient.executeTyped(built, new JsonDeserializer.TypeWrapper<Map<String, List<String>>>(Map.class, String.class, List.class)));
    }
}
