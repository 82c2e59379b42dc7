/*
 * Sends POST requests to two mobile resource paths on the base URL that the URL pool currently
 * reports. Each call first asks the base-URI repository for its pool. A failure there is returned
 * unchanged, and no request is made. Each request carries an optional bearer token, the device
 * UDID header and the client data as its body. The response is returned as a success whatever its
 * status, but a 5xx code first passes the error body to the repository. An exception thrown while
 * executing becomes a Failure.
 */
package net.belrato;

import com.zalsavel.android.auth.dto.RevisitResponsePayload;
import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;
import com.zalsavel.android.core.data.result.Success;

import app.auth.model.UrlPool;
import app.core.ClientDataProvider;
import app.http.ConfigResponse;
import app.http.HttpClient;
import app.http.HttpMethod;
import app.http.ReaderSource;
import app.http.Request;
import app.json.JsonObject;
import app.remoteconfig.BaseUriRepository;
import app.token.TokenManager;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Reflection;

/**
 * The four collaborators are set once in the constructor and shared by both calls. The two methods
 * differ only in path, response type and where the token comes from.
 */
public final class BackendServiceImpl implements BackendService {
    private final HttpClient httpClient;
    private final TokenManager tokenManager;
    private final BaseUriRepository baseUriRepository;
    private final ClientDataProvider clientDataProvider;
    public BackendServiceImpl(HttpClient httpClient, TokenManager tokenManager, BaseUriRepository baseUriRepository, ClientDataProvider clientDataProvider) {
        this.httpClient = httpClient;
        this.tokenManager = tokenManager;
        this.baseUriRepository = baseUriRepository;
        this.clientDataProvider = clientDataProvider;
    }

    @Override
    public Result<ConfigResponse<RevisitResponsePayload>, Throwable> revisit() {
        // The result is dispatched by type. Success carries the UrlPool, and Failure is returned
        // as is; the raw type lets it pass as this method's Result. Any other subtype throws
        // NoWhenBranchMatchedException.
        Result urlPoolResult = baseUriRepository.urlPool();
        if (urlPoolResult instanceof Success) {
            UrlPool pool = (UrlPool) ((Success) urlPoolResult).getValue();
            Request revisitReq = ReaderSource.buildRequest(builder -> {
                // The path segments are appended to pool.current(), so the host is whichever one
                // the pool reports when the request is built.
                builder.url(pool.current().newBuilder()
                        .appendPath("resources", "mobile", "revisit")
                        .build());
                builder.method(HttpMethod.POST);
                builder.headers(headers -> {
                    // The token is read when the headers are built. When it is null, no
                    // Authorization header is sent at all, while the UDID header is always added.
                    String token = tokenManager.accessToken();
                    if (token != null) {
                        headers.header(header -> {
                            header.setName("Authorization");
                            header.setValue("Bearer " + token);
                            return null;
                        });
                    }
                    headers.header(header -> {
                        header.setName("UDID");
                        header.setValue(clientDataProvider.udid());
                        return null;
                    });
                    return null;
                });
                builder.body(body -> {
                    body.setContent(clientDataProvider.clientData());
                    return null;
                });
                return null;
            });
            try {
                ConfigResponse<RevisitResponsePayload> response;
                if (String.class.isAssignableFrom(RevisitResponsePayload.class)) {
                    response = (ConfigResponse) httpClient.execute(revisitReq);
                } else {
                    response = httpClient.executeTyped(revisitReq, Reflection.getOrCreateKotlinClass(RevisitResponsePayload.class));
                }
                // A code from 500 to 599, such as 503, does not become a Failure. The error body
                // goes to baseUriRepository.update, and the response is still wrapped as Success,
                // so callers must inspect the code themselves.
                if(HttpStatus.isServerError(response.getCode())) {
                    baseUriRepository.update(response.getErrorBody());
                }
                return ResultKt.asSuccess(response);
            }catch (Throwable e) {
                return ResultKt.asFailure(e);
            }
        }
        else if (urlPoolResult instanceof Failure) {
            return urlPoolResult;
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public Result<ConfigResponse<JsonObject>, Throwable> configData(String accessToken) {
        Result urlPoolResult = baseUriRepository.urlPool();
        if (urlPoolResult instanceof Success) {
            UrlPool pool = (UrlPool) ((Success) urlPoolResult).getValue();
            Request revisitReq = ReaderSource.buildRequest(builder -> {
                builder.url(pool.current().newBuilder()
                        .appendPath("resources", "mobile", "configdata")
                        .build());
                builder.method(HttpMethod.POST);
                builder.headers(headers -> {
                    // A given token takes precedence over the stored one
                    String auth = accessToken;
                    // With accessToken "abc", the header is "Bearer abc" even if a stored token
                    // exists. With null, the stored token is used. If both are null, no
                    // Authorization header is sent.
                    if (auth == null)
                        auth = tokenManager.accessToken();
                    if (auth != null) {
                        // The copy is needed because auth is reassigned above, so it is not
                        // effectively final and cannot be captured by the lambda.
                        String bearer = auth;
                        headers.header(header -> {
                            header.setName("Authorization");
                            header.setValue("Bearer " + bearer);
                            return null;
                        });
                    }
                    headers.header(header -> {
                        header.setName("UDID");
                        header.setValue(clientDataProvider.udid());
                        return null;
                    });
                    return null;
                });
                builder.body(body -> {
                    body.setContent(clientDataProvider.clientData());
                    return null;
                });
                return null;
            });
            try {
                ConfigResponse<JsonObject> response;
                if (String.class.isAssignableFrom(JsonObject.class)) {
                    response = (ConfigResponse) httpClient.execute(revisitReq);
                } else {
                    response = httpClient.executeTyped(revisitReq, Reflection.getOrCreateKotlinClass(JsonObject.class));
                }
                if(HttpStatus.isServerError(response.getCode())) {
                    baseUriRepository.update(response.getErrorBody());
                }
                return ResultKt.asSuccess(response);
            }catch (Throwable e) {
                return ResultKt.asFailure(e);
            }
        }
        else if (urlPoolResult instanceof Failure) {
            return urlPoolResult;
        } else {
            throw new NoWhenBranchMatchedException();
        }    }
}
