/*
 * Declares the two backend calls, revisit and configData, each returning a Result that holds
 * either a ConfigResponse or a Throwable. The nested singleton factory, reachable through the
 * interface constant factory, builds the HTTP-backed implementation from an HTTP client, a token
 * manager, a base-URI repository and a client-data provider.
 */
package net.belrato;

import com.zalsavel.android.auth.dto.RevisitResponsePayload;
import com.zalsavel.android.core.data.result.Result;

import app.core.ClientDataProvider;
import app.http.ConfigResponse;
import app.http.HttpClient;
import app.json.JsonObject;
import app.remoteconfig.BaseUriRepository;
import app.token.TokenManager;

public interface BackendService {
    BackendServiceFactory factory = BackendServiceFactory.INSTANCE;

    Result<ConfigResponse<RevisitResponsePayload>, Throwable> revisit();

    Result<ConfigResponse<JsonObject>, Throwable> configData(String accessToken);

    final class BackendServiceFactory {
        public static final BackendServiceFactory INSTANCE = new BackendServiceFactory();

        private BackendServiceFactory() {
        }

        public final BackendService create(HttpClient httpClient, TokenManager tokenManager, BaseUriRepository baseUriRepository, ClientDataProvider clientDataProvider) {
            return new BackendServiceImpl(httpClient, tokenManager, baseUriRepository, clientDataProvider);
        }
    }
}
