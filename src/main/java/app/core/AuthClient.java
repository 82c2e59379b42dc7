/*
 * Defines the public authentication client: login, verify, logout, token retrieval, user config
 * sync and listeners. Holder keeps one process-wide instance: init must be called with an
 * AuthConfig before getInstance, which otherwise throws, and only the first init builds the
 * AuthClientImpl. AuthConfig gathers the Android context, app name, redirect URL, backend
 * environment, locale, HTTP client and logger. Its Builder fills defaults for locale, logger, HTTP
 * client and Custom Tabs use, and rejects a missing context, environment, app name or redirect
 * URL. DefaultImpls fills in the optional arguments of logoutAsync and syncUserConfig when a
 * caller omits them.
 */
package app.core;

import android.content.Context;

import com.zalsavel.android.auth.dto.ClientInfo;
import com.zalsavel.android.core.data.result.Result;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.auth.model.AuthData;
import app.auth.model.OAuthTokens;
import app.auth.model.UrlPool;
import app.auth.model.UserConfig;
import app.http.HttpClient;
import app.http.HttpClientKt;

import logging.Logger;

public interface AuthClient {
    public static final Holder Companion = Holder.INSTANCE;

    /**
     * Static helpers that substitute default arguments and then call the real interface method,
     * chosen by the bits of the mask argument.
     */
    public final class DefaultImpls {

        /**
         * Default completion callback for logoutAsync: it only checks that the result is non-null
         * and then discards it.
         */
        public static final class NoOpResultCallback extends Lambda<Unit> implements Function1<Result<Unit, ? extends Throwable>, Unit> {
            public static final NoOpResultCallback INSTANCE = new NoOpResultCallback();

            public NoOpResultCallback() {
                super(1);
            }

            @Override
            public Unit invoke(Result<Unit, ? extends Throwable> result) {
                accept(result);
                return Unit.INSTANCE;
            }

            public final void accept(Result<Unit, ? extends Throwable> result) {
                Intrinsics.checkNotNullParameter(result, "it");
            }
        }

        // Bit 0 of the mask marks the callback as omitted
        public static void logoutAsync$default(AuthClient authClient, Function1 onComplete, int mask, Object marker) {
            // A non-null marker signals a super call, which these helpers cannot route, so it
            // fails at once instead of calling the wrong method.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logoutAsync");
            } else if ((mask & 1) != 0) {
                // Example: logoutAsync$default(client, null, 1, null) sets bit 0, so the null
                // callback is replaced with the no-op before logoutAsync runs.
                onComplete = NoOpResultCallback.INSTANCE;
            }
            authClient.logoutAsync(onComplete);
        }

        /**
         * Default result callback for syncUserConfig; it checks that the result is non-null and
         * ignores it.
         */
        public static final class NoOpUserConfigCallback extends Lambda<Unit> implements Function1<Result<? extends UserConfig, ? extends Throwable>, Unit> {
            public static final NoOpUserConfigCallback INSTANCE = new NoOpUserConfigCallback();

            public NoOpUserConfigCallback() {
                super(1);
            }

            @Override
            public Unit invoke(Result<? extends UserConfig, ? extends Throwable> result) {
                accept(result);
                return Unit.INSTANCE;
            }

            public final void accept(Result<? extends UserConfig, ? extends Throwable> result) {
                Intrinsics.checkNotNullParameter(result, "it");
            }
        }

        // Bit 0 of the mask marks the flag as omitted, bit 1 the callback
        public static void syncUserConfig$default(AuthClient authClient, boolean forceRefresh, Function1 onResult, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: syncUserConfig");
            } else if ((mask & 1) != 0) {
                // An omitted flag means no forced refresh.
                forceRefresh = false;
            }
            // Tested separately from bit 0, so mask 3 applies both defaults while mask 2 keeps the
            // caller's flag and replaces only the callback.
            if ((mask & 2) != 0) {
                onResult = NoOpUserConfigCallback.INSTANCE;
            }
            authClient.syncUserConfig(forceRefresh, onResult);
        }
    }

    /**
     * Immutable settings passed to Holder.init and from there into AuthComponent; every field is
     * fixed at construction.
     */
    public static final class AuthConfig {
        public static final Companion Companion = new Companion(null);
        private final Locale appLocale;
        private final String appName;
        private final Context context;
        private final BackendEnvironment environment;
        private final HttpClient httpClient;
        private final Logger logger;
        private final String redirectUrl;
        /**
         * Read by AuthClientImpl at construction: when true, it refreshes secure storage.
         */
        private final boolean useCustomTabs;

        /**
         * Default HTTP client setup used by the Builder; it only checks that the builder is
         * non-null and changes nothing, so buildClient returns the client as it is built without
         * extra settings.
         */
        public static final class DefaultHttpClientInit extends Lambda<Unit> implements Function1<HttpClient.Builder, Unit> {
            public static final DefaultHttpClientInit INSTANCE = new DefaultHttpClientInit();

            public DefaultHttpClientInit() {
                super(1);
            }

            @Override
            public Unit invoke(HttpClient.Builder builder) {
                configure(builder);
                return Unit.INSTANCE;
            }

            public final void configure(HttpClient.Builder builder) {
                Intrinsics.checkNotNullParameter(builder, "$this$httpClient");
            }
        }

        /**
         * Rejects null for every reference argument but validates nothing further, so an empty app
         * name or redirect URL is accepted.
         */
        public AuthConfig(Context context, String appName, String redirectUrl, boolean useCustomTabs, Locale appLocale, HttpClient httpClient, Logger logger, BackendEnvironment backendEnvironment) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(appName, "appName");
            Intrinsics.checkNotNullParameter(redirectUrl, "redirectUrl");
            Intrinsics.checkNotNullParameter(appLocale, "appLocale");
            Intrinsics.checkNotNullParameter(httpClient, "httpClient");
            Intrinsics.checkNotNullParameter(logger, "logger");
            Intrinsics.checkNotNullParameter(backendEnvironment, "backendEnvironment");
            this.context = context;
            this.appName = appName;
            this.redirectUrl = redirectUrl;
            this.useCustomTabs = useCustomTabs;
            this.appLocale = appLocale;
            this.httpClient = httpClient;
            this.logger = logger;
            this.environment = backendEnvironment;
        }

        public final Locale getAppLocale() {
            return this.appLocale;
        }

        public final String getAppName() {
            return this.appName;
        }

        public final boolean isUseCustomTabs() {
            return this.useCustomTabs;
        }

        public final BackendEnvironment getEnvironment() {
            return this.environment;
        }

        public final Context getContext() {
            return this.context;
        }

        public final HttpClient getHttpClient() {
            return this.httpClient;
        }

        public final Logger getLogger() {
            return this.logger;
        }

        public final String getRedirectUrl() {
            return this.redirectUrl;
        }

        /**
         * Mutable builder in which context, environment, appName and redirectUrl start unset and
         * must be supplied before build(), while locale, logger, HTTP client and useCustomTabs
         * start with defaults.
         */
        public static final class Builder {
            private String appName;
            private Context context;
            private Locale locale;
            private BackendEnvironment environment;
            private HttpClient httpClient;
            private Logger logger;
            private String redirectUrl;
            /**
             * Defaults to true, which makes AuthClientImpl refresh secure storage when it is
             * created.
             */
            private boolean useCustomTabs = true;

            /**
             * Defaults are computed once per builder: the device default locale at this moment, a
             * logger tagged Auth and a newly built HTTP client, which is built even if
             * httpClient() replaces it later.
             */
            public Builder() {
                Locale defaultLocale = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(defaultLocale, "getDefault()");
                this.locale = defaultLocale;
                this.logger = Logger.Companion.create("Auth");
                this.httpClient = HttpClientKt.buildClient(DefaultHttpClientInit.INSTANCE);
            }

            /**
             * The plain setters accept null; the fluent methods below add the non-null check
             * before delegating to them.
             */
            public final void setContext(Context context) {
                this.context = context;
            }

            public final void setAppName(String appName) {
                this.appName = appName;
            }

            public final void setRedirectUrl(String redirectUrl) {
                this.redirectUrl = redirectUrl;
            }

            /**
             * Unlike the other setters, this one rejects null, because build() passes httpClient
             * on without checking it.
             */
            public final void setHttpClient(HttpClient httpClient) {
                Intrinsics.checkNotNullParameter(httpClient, "<set-?>");
                this.httpClient = httpClient;
            }

            public final void setEnvironment(BackendEnvironment backendEnvironment) {
                this.environment = backendEnvironment;
            }

            public final Builder context(Context context) {
                Intrinsics.checkNotNullParameter(context, "context");
                setContext(context);
                return this;
            }

            public final Builder appName(String appName) {
                Intrinsics.checkNotNullParameter(appName, "appName");
                setAppName(appName);
                return this;
            }

            public final Builder redirectUrl(String redirectUrl) {
                Intrinsics.checkNotNullParameter(redirectUrl, "redirectUrl");
                setRedirectUrl(redirectUrl);
                return this;
            }

            public final Builder httpClient(HttpClient httpClient) {
                Intrinsics.checkNotNullParameter(httpClient, "httpClient");
                setHttpClient(httpClient);
                return this;
            }

            public final Builder environment(BackendEnvironment backendEnvironment) {
                Intrinsics.checkNotNullParameter(backendEnvironment, "backendEnvironment");
                setEnvironment(backendEnvironment);
                return this;
            }

            /**
             * Checks the required fields in a fixed order, so a builder with nothing set fails
             * naming context first.
             */
            public final AuthConfig build() {
                Context context = this.context;
                if (context == null) {
                    throw new IllegalArgumentException("context must not be null".toString());
                }
                BackendEnvironment backendEnvironment = this.environment;
                if (backendEnvironment == null) {
                    throw new IllegalArgumentException("environment must not be null".toString());
                }
                String appName = this.appName;
                if (appName == null) {
                    throw new IllegalArgumentException("appName must not be null".toString());
                }
                String redirectUrl = this.redirectUrl;
                if (redirectUrl == null) {
                    throw new IllegalArgumentException("redirectUrl must not be null".toString());
                }
                // Optional values are passed on as currently held, whether defaults or overrides.
                boolean useCustomTabs = this.useCustomTabs;
                Locale locale = this.locale;
                HttpClient httpClient = this.httpClient;
                Logger defaultLogger = this.logger;
                return new AuthConfig(context, appName, redirectUrl, useCustomTabs, locale, httpClient, defaultLogger, backendEnvironment);
            }
        }

        /**
         * Serves AuthConfig.Companion.builder(), which returns a new Builder on each call.
         */
        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final Builder builder() {
                return new Builder();
            }
        }
    }

    /**
     * Lazy holder for the single client, reached through AuthClient.Companion.
     */
    public static final class Holder {
        /**
         * Volatile so getInstance, which reads without locking, sees an instance published by init
         * on another thread.
         */
        private static volatile AuthClient instance;
        public static final Holder INSTANCE = new Holder();

        private Holder() {
        }

        /**
         * Throws IllegalStateException until init has run; it never creates the client itself.
         */
        public final AuthClient getInstance() {
            AuthClient authClient = instance;
            if (authClient != null) {
                return authClient;
            }
            throw new IllegalStateException("Not initialized yet, call init() before accessing instance");
        }

        /**
         * Synchronized so concurrent calls build at most one client; once it is set, later calls
         * return without effect, even with a different configuration.
         */
        public final synchronized void init(AuthConfig configuration) {
            Intrinsics.checkNotNullParameter(configuration, "configuration");
            if (instance == null) {
                // Creating AuthClientImpl also registers it with ServiceLocator and wires the
                // logout callback, so both happen inside this lock.
                instance = new AuthClientImpl(new AuthComponent(configuration, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 2097150, null));
            }
        }
    }

    Result<Unit, Throwable> authenticate();

    Result<UrlPool, Throwable> getServiceInfo(String service);

    /**
     * Returns a token for the scopes, requesting a fresh one when forceRefresh is true; in the
     * implementation it runs on the caller's thread.
     */
    String getTokenString(String[] scopes, boolean forceRefresh);

    /**
     * Callback form of getTokenString; in the implementation onComplete receives null when
     * retrieval fails.
     */
    void getAccessToken(String[] scopes, boolean forceRefresh, Function1<? super String, Unit> onComplete);

    ClientInfo getClientInfo();

    Result<OAuthTokens, Throwable> getUserInfo();

    /**
     * In the implementation, fails with NotLoggedInException when no user is logged in.
     */
    Result<UserConfig, Throwable> getCurrentUser();

    boolean isLoggedIn();

    /**
     * Starts an auth task for the request and reports the AuthData or the error through onResult.
     */
    void login(AuthRequestBase loginSpec, Function1<? super Result<AuthData, ? extends Throwable>, Unit> onResult);

    /**
     * A no-op default callback is available through DefaultImpls.logoutAsync$default.
     */
    void logoutAsync(Function1<? super Result<Unit, ? extends Throwable>, Unit> onComplete);

    void setEventListener(Function1<? super AuthEvent, Unit> listener);

    void setUserConfigListener(Function1<? super UserConfig, Unit> listener);

    /**
     * Through DefaultImpls, forceRefresh defaults to false and onResult defaults to a no-op.
     */
    void syncUserConfig(boolean forceRefresh, Function1<? super Result<? extends UserConfig, ? extends Throwable>, Unit> onResult);

    void verify(VerifySpec verifySpec, Function1<? super Result<AuthData, ? extends Throwable>, Unit> onResult);
}
