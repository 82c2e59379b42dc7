package app.cytevan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.http.Authenticator;
import app.http.ConfigResponse;
import app.http.CookieStorage;
import app.http.HttpClient;
import app.http.Interceptor;
import app.http.Request;
import app.json.JsonDeserializer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The SDK's HTTP client on top of an OkHttp client: requests and answers are converted at the
 * edge (BridgeKt), everything else (interceptors, authenticator, cookies, timeouts) is OkHttp's.
 */
public final class KtorHttpClient implements HttpClient {
    private final OkHttpClient client;
    private final JsonDeserializer deserializer;

    public KtorHttpClient(OkHttpClient client, JsonDeserializer deserializer) {
        this.client = client;
        this.deserializer = deserializer;
    }

    @Override
    public long getReadTimeout() {
        return client.readTimeoutMillis();
    }

    @Override
    public long getConnectTimeout() {
        return client.connectTimeoutMillis();
    }

    @Override
    public X509TrustManager getTrustManager() {
        return client.x509TrustManager();
    }

    @Override
    public SSLSocketFactory getSslSocketFactory() {
        return client.sslSocketFactory();
    }

    @Override
    public CookieStorage getCookieStorage() {
        return null;
    }

    @Override
    public List<Interceptor> getInterceptors() {
        return new ArrayList<>();
    }

    @Override
    public ConfigResponse<String> execute(Request request) {
        return executeTyped(request, Reflection.getOrCreateKotlinClass(String.class));
    }

    @Override
    public <T> ConfigResponse<T> executeTyped(Request request, KClass<T> type) {
        try (Response response = client.newCall(BridgeKt.toOkHttpRequest(request)).execute()) {
            return BridgeKt.toKtorResponse(response, type);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public <T> ConfigResponse<T> executeTyped(Request request, JsonDeserializer.TypeWrapper<T> typeWrapper) {
        ConfigResponse<String> text = execute(request);
        T body = text.getBody() == null ? null : deserializer.deserialize(text.getBody(), typeWrapper);
        return new ConfigResponse<>(text.getCode(), body, text.getErrorBody(), text.getHeaders(), request, null);
    }

    @Override
    public void executeAsync(Function0<Request> request, Function1<? super ConfigResponse<String>, Unit> onSuccess, Function1<? super Throwable, Unit> onError) {
        client.dispatcher().executorService().execute(() -> {
            try {
                onSuccess.invoke(execute(request.invoke()));
            } catch (java.io.UncheckedIOException e) {
                onError.invoke(e.getCause());
            } catch (Throwable t) {
                onError.invoke(t);
            }
        });
    }

    @Override
    public void enqueue(Request request, Function1<? super ConfigResponse<String>, Unit> onSuccess, Function1<? super Throwable, Unit> onError) {
        executeAsync(() -> request, onSuccess, onError);
    }

    @Override
    public HttpClient.Builder newBuilder() {
        OkHttpClient.Builder builder = client.newBuilder();
        return new HttpClient.Builder() {
            @Override
            public void setCookieStorage(CookieStorage cookieStore) {
                builder.cookieJar(new StorageCookieJar(cookieStore));
            }

            @Override
            public HttpClient.Builder authenticator(Authenticator authenticator) {
                setAuthenticator(authenticator);
                return this;
            }

            @Override
            public void setAuthenticator(Authenticator authenticator) {
                builder.authenticator(BridgeKt.asOkHttpAuthenticator(authenticator));
            }

            @Override
            public HttpClient build() {
                return new KtorHttpClient(builder.build(), deserializer);
            }
        };
    }
}
