package net.belrato;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;
import com.zalsavel.android.core.data.result.Success;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import kotlin.Unit;

import app.auth.model.OAuthTokens;
import app.auth.model.UrlPool;
import app.core.ClientData;
import app.core.CodecUtilsKt;
import app.core.GrantType;
import app.http.ConfigResponse;
import app.http.HttpClient;
import app.http.HttpMethod;
import app.http.Request;
import app.http.RequestsKt;
import app.remoteconfig.BaseUriRepository;
import app.remoteconfig.ConfigSource;

/**
 * The OAuth2 token endpoint ({OAUTH2_SERVICE}/token): trades an authorization code (with its PKCE
 * verifier) or a refresh token for new tokens. An answer other than 2xx becomes a
 * CodedLoginException with its status.
 */
public final class AccessTokenStore {
    public static final Factory factory = new Factory();
    public static final String SERVICE = "OAUTH2_SERVICE";
    private final HttpClient httpClient;
    private final ConfigSource configSource;
    private final BaseUriRepository baseUriRepository;
    private final ClientData clientData;

    public AccessTokenStore(HttpClient httpClient, ConfigSource configSource, BaseUriRepository baseUriRepository, ClientData clientData) {
        this.httpClient = httpClient;
        this.configSource = configSource;
        this.baseUriRepository = baseUriRepository;
        this.clientData = clientData;
    }

    public Result<OAuthTokens, Throwable> exchangeCode(String code, String codeVerifier) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", GrantType.AUTHORIZATION_CODE.getValue());
        form.put("code", code);
        form.put("redirect_uri", clientData.getRedirectUrl());
        form.put("client_id", clientData.getClientId());
        form.put("code_verifier", codeVerifier);
        return post(form, null);
    }

    public Result<OAuthTokens, Throwable> exchangeOneTimeToken(String oneTimeToken) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", GrantType.ONE_TIME_TOKEN.getValue());
        form.put("one_time_token", oneTimeToken);
        form.put("client_id", clientData.getClientId());
        return post(form, null);
    }

    public Result<OAuthTokens, Throwable> refresh(OAuthTokens tokens) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", GrantType.TOKEN.getValue());
        form.put("refresh_token", tokens.getRefreshToken());
        form.put("client_id", clientData.getClientId());
        return post(form, tokens.getRefreshToken());
    }

    private Result<OAuthTokens, Throwable> post(Map<String, String> form, String previousRefreshToken) {
        Result<UrlPool, Throwable> pool = baseUriRepository.urlPool(SERVICE);
        UrlPool urls = pool instanceof Success ? ((Success<UrlPool, Throwable>) pool).getValue() : clientData.getEnvironment().getServices().get(SERVICE);
        if (urls == null) {
            return ResultKt.asFailure(ResultKt.getError(pool));
        }
        Request.Builder builder = new Request.Builder()
                .url(urls.current().newBuilder().appendPath("token").build())
                .method(HttpMethod.POST);
        RequestsKt.form(builder, body -> {
            for (Map.Entry<String, String> field : form.entrySet()) {
                body.add(parameter -> {
                    parameter.setName(field.getKey());
                    parameter.setValue(field.getValue() == null ? "" : field.getValue());
                    return Unit.INSTANCE;
                });
            }
            return Unit.INSTANCE;
        });
        Request request = builder.build();
        try {
            ConfigResponse<String> response = httpClient.execute(request);
            if (response.getBody() == null) {
                return ResultKt.asFailure(CodecUtilsKt.toCredentials(response));
            }
            JSONObject json = new JSONObject(response.getBody());
            String scope = json.optString("scope", "");
            List<String> scopes = scope.isEmpty() ? Collections.emptyList() : Arrays.asList(scope.split(" "));
            Date expiry = new Date(System.currentTimeMillis() + json.optLong("expires_in", 0L) * 1000L);
            String refreshToken = json.optString("refresh_token", previousRefreshToken);
            return ResultKt.asSuccess(new OAuthTokens(json.getString("access_token"), refreshToken, expiry, scopes));
        } catch (Exception e) {
            urls.markFailed(urls.current());
            return ResultKt.asFailure(e);
        }
    }

    public static final class Factory {
        private Factory() {
        }

        public AccessTokenStore create(HttpClient httpClient, ConfigSource configSource, BaseUriRepository baseUriRepository, ClientData clientData) {
            return new AccessTokenStore(httpClient, configSource, baseUriRepository, clientData);
        }
    }
}
