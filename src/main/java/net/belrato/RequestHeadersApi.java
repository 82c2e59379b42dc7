/*
 * Declares a lookup of header names to value lists for a given target string, returning either a
 * ConfigResponse or a Throwable. Its singleton factory, reachable through the factory constant,
 * constructs RequestHeadersApiImpl from an HTTP client and a backend environment.
 */
package net.belrato;

import com.zalsavel.android.core.data.result.Result;

import java.util.List;
import java.util.Map;

import app.core.BackendEnvironment;
import app.http.ConfigResponse;
import app.http.HttpClient;

public interface RequestHeadersApi {
    RequestHeadersApiFactory factory = RequestHeadersApiFactory.INSTANCE;

    Result<ConfigResponse<Map<String, List<String>>>, Throwable> getHeadersFor(String target);

    final class RequestHeadersApiFactory {
        public static final RequestHeadersApiFactory INSTANCE = new RequestHeadersApiFactory();

        private RequestHeadersApiFactory() {
        }

        public final RequestHeadersApi create(HttpClient httpClient, BackendEnvironment backendEnvironment) {
            return new RequestHeadersApiImpl(httpClient, backendEnvironment);
        }
    }
}
