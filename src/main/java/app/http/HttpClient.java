package app.http;

import app.json.JsonDeserializer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An HTTP client for executing requests.
 */
public interface HttpClient {

    /**
     * Static shortcut to the companion, which buildClient uses to obtain a builder.
     */
    Companion COMPANION = Companion.INSTANCE;

    /**
     * Returns the read timeout.
     */
    long getReadTimeout();

    /**
     * Returns the connect timeout.
     */
    long getConnectTimeout();

    /**
     * Returns the X509TrustManager that is used to perform authentication of the server.
     */
    @Nullable
    X509TrustManager getTrustManager();

    /**
     * Returns the SSLSocketFactory used to secure communication between the client and the remote server.
     */
    @Nullable
    SSLSocketFactory getSslSocketFactory();

    /**
     * Returns the cookie storage used by this client.
     */
    @Nullable
    CookieStorage getCookieStorage();

    /**
     * Returns the interceptors of this client.
     */
    @NotNull
    List<Interceptor> getInterceptors();

    /**
     * Executes the request asynchronously.
     */
    void enqueue(@NotNull Request request,
                 @NotNull Function1<? super ConfigResponse<String>, Unit> onSuccess,
                 @NotNull Function1<? super Throwable, Unit> onError
    );

    /**
     * Executes a request.
     **/
    ConfigResponse<String> execute(Request request);

    /**
     * Executes a typed request and returns a typed body.
     **/
    <T> ConfigResponse<T> executeTyped(Request request, kotlin.reflect.KClass<T> type);

    <T> ConfigResponse<T> executeTyped(Request request, JsonDeserializer.TypeWrapper<T> typeWrapper);

    /**
     * Takes a function that produces the request instead of a built request. Results arrive only
     * through the two callbacks.
     */
    void executeAsync(Function0<Request> request,
                      Function1<? super ConfigResponse<String>, Unit> onSuccess,
                      Function1<? super Throwable, Unit> onError
    );

    HttpClient.Builder newBuilder();


    /**
     * Configure and build a HttpClient
     */
    interface Builder {

        /**
         * Accepts null, matching the nullable getCookieStorage.
         */
        void setCookieStorage(@Nullable CookieStorage cookieStore);

        @NotNull
        Builder authenticator(@NotNull Authenticator authenticator);

        /**
         * Setter with no return value. authenticator and withAuthenticator provide the chaining
         * form.
         */
        void setAuthenticator(@NotNull Authenticator authenticator);

        @NotNull
        HttpClient build();


        /**
         * withAuthenticator calls setAuthenticator and returns the same builder, so calls can be
         * chained.
         */
        final class BuilderExtensions {
            @NotNull
            public static Builder withAuthenticator(@NotNull Builder builder, @NotNull Authenticator authenticator) {

                Intrinsics.checkNotNullParameter(builder, "this");
                Intrinsics.checkNotNullParameter(authenticator, "authenticator");
                builder.setAuthenticator(authenticator);
                return builder;
            }
        }
    }


    /**
     * Companion singleton
     */
    final class Companion {

        public static final Companion INSTANCE = new Companion();

        private Companion() {

        }

        /**
         * Every client created through buildClient starts from this builder.
         */
        @NotNull
        public final Builder newBuilder() {

            return new HttpClientImpl.Builder();
        }

    }
}
