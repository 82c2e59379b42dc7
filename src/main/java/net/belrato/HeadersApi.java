/*
 * Declares a call that fetches a map of header names to value lists, returning either a
 * ConfigResponse or a Throwable. Its singleton factory, exposed as the factory constant, builds
 * HeadersApiImpl from an HTTP client and a backend environment.
 */
package net.belrato;

import com.zalsavel.android.core.data.result.Result;

import java.util.List;
import java.util.Map;

import app.core.BackendEnvironment;
import app.http.ConfigResponse;
import app.http.HttpClient;

public interface HeadersApi {
    HeadersApiFactory factory = HeadersApiFactory.INSTANCE;

    Result<ConfigResponse<Map<String, List<String>>>, Throwable> getHeaders();

    final class HeadersApiFactory {
        public static final HeadersApiFactory INSTANCE = new HeadersApiFactory();

        private HeadersApiFactory() {
        }

        public final HeadersApi create(HttpClient httpClient, BackendEnvironment backendEnvironment) {
            return new HeadersApiImpl(httpClient, backendEnvironment);
        }
    }
}
