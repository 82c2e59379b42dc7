/*
 * Builds the authentication object graph from one AuthConfig and publishes it in the
 * ServiceLocator. For each dependency, a non-null override argument is used; otherwise a default
 * is created. Creation order follows the dependencies: the HeadersApi feeds the BaseUriRepository,
 * and the RequestHeadersApi with the device-id supplier feeds the ConfigSource. Those feed the
 * AccessTokenStore, which together with the TokenManager feeds the RefreshTokenHandler. That
 * handler backs the BackendService, then the Grupo, and last the AuthService. The device id comes
 * from a lazily built supplier that calls back into this component, so it can only be read once
 * refreshTokenHandler has been assigned.
 */
package app.core;

import app.remoteconfig.AppInfo;
import app.remoteconfig.BaseUriRepository;
import app.remoteconfig.ClientSecretRepository;
import app.remoteconfig.CodeVerifierRepository;
import app.remoteconfig.ConfigSource;
import app.remoteconfig.Grupo;
import app.remoteconfig.GrupoFactory;

import storage.Storage;
import secure.SecureStorage;
import token.RefreshTokenHandler;
import token.TokenManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.belrato.AccessTokenStore;
import net.belrato.BackendService;
import net.belrato.HeadersApi;
import net.belrato.RequestHeadersApi;

import tasks.TaskRunner;

import authenticator.TokenAuthenticator;

import logging.Logger;
import session.SessionStore;

import java.util.ArrayList;
import java.util.List;

public final class AuthComponent {
    /**
     * Holds a TaskRunner, not an HTTP client. The HTTP client used by the network objects comes
     * from configuration.getHttpClient() instead.
     */
    private final TaskRunner httpClient;
    private final SessionStore session;
    private final Storage storage;
    private final AuthClient.AuthConfig config;
    private final SecureStorage secureStorage;
    private final AppInfo appInfo;
    private final ClientData clientData;
    private final CodeVerifierRepository codeVerifierRepository;
    /**
     * HeadersApi instance; the default BaseUriRepository is built from it.
     */
    private final HeadersApi tokenCache;
    private final BaseUriRepository baseUriRepository;
    /**
     * Kotlin Lazy whose value is a Function0<String> supplier, not the id string itself; read it
     * through getDeviceId().
     */
    private final Lazy deviceId;
    /**
     * RequestHeadersApi instance, the input for the default ConfigSource.
     */
    private final RequestHeadersApi tokenStorage;
    /**
     * ConfigSource instance, passed to both the AccessTokenStore and the ClientSecretRepository
     * defaults.
     */
    private final ConfigSource tokenRepository;
    private final AccessTokenStore accessTokenStore;
    private final TokenManager tokenManager;
    private final RefreshTokenHandler refreshTokenHandler;
    private final BackendService apiClient;
    /**
     * Grupo instance, built over the authenticated BackendService in apiClient.
     */
    private final Grupo sessionManager;
    private final ClientSecretRepository clientSecretRepository;
    private final AuthUriProvider authUriProvider;
    private final WebLauncher authorizationGateway;
    private final AuthService authService;

    public AuthComponent(AuthClient.AuthConfig configuration, SessionStore sessionOverride,
            Storage storageOverride, SecureStorage secureStorageOverride,
            TaskRunner taskRunnerOverride, AppInfo appInfoOverride,
            ClientData clientDataOverride,
            CodeVerifierRepository codeVerifierRepositoryOverride,
            RequestHeadersApi requestHeadersApiOverride,
            ConfigSource configSourceOverride,
            HeadersApi headersApiOverride,
            BaseUriRepository baseUriRepositoryOverride,
            AccessTokenStore accessTokenStoreOverride,
            TokenManager tokenManagerOverride,
            RefreshTokenHandler refreshTokenHandlerOverride,
            BackendService apiClientOverride,
            Grupo sessionManagerOverride,
            AuthUriProvider authUriProviderOverride,
            AuthService authServiceOverride,
            WebLauncher authorizationGatewayOverride,
            ClientSecretRepository clientSecretRepositoryOverride) {
        AuthService service;
        WebLauncher gateway;
        // Only configuration is required. It supplies the Context, logger, HTTP client,
        // environment, locale, redirect URL and app name used by the defaults below.
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        this.config = configuration;
        // Assigned first because the default SessionStore, Grupo and AuthService all take this
        // TaskRunner.
        this.httpClient = taskRunnerOverride == null ? TaskRunner.factory.create() : taskRunnerOverride;
        // The default SessionStore receives a ServiceLocatorAdapter wrapping this component while
        // most fields are still null.
        this.session = sessionOverride == null ? new SessionStore(configuration.getContext(), this.httpClient, new ServiceLocatorAdapter(this)) : sessionOverride;
        this.storage = storageOverride == null ? new Storage(configuration.getContext(), configuration.getLogger()) : storageOverride;
        this.secureStorage = secureStorageOverride == null ? new SecureStorage(configuration.getContext()) : secureStorageOverride;
        this.appInfo = appInfoOverride == null ? AppInfo.factory.create(configuration.getContext()) : appInfoOverride;
        // Must follow the appInfo assignment, because ClientData takes the AppInfo.
        this.clientData = clientDataOverride == null ? new ClientData(configuration.getContext(), configuration.getAppLocale(), this.appInfo, configuration.getRedirectUrl(), configuration.getAppName(), configuration.getEnvironment()) : clientDataOverride;
        this.codeVerifierRepository = codeVerifierRepositoryOverride == null ? CodeVerifierRepository.factory.create(configuration.getContext()) : codeVerifierRepositoryOverride;
        this.tokenCache = headersApiOverride == null ? HeadersApi.factory.create(configuration.getHttpClient(), configuration.getEnvironment()) : headersApiOverride;
        // Reads tokenCache, so it must come after the HeadersApi line above.
        this.baseUriRepository = baseUriRepositoryOverride == null ? BaseUriRepository.factory.create(this.tokenCache) : baseUriRepositoryOverride;
        // Must come before the ConfigSource default. That line calls getDeviceId(), which would
        // hit a null field without this assignment. The lazy only creates the supplier and does
        // not invoke it.
        this.deviceId = LazyKt.lazy(new DeviceIdInitializer(this));
        this.tokenStorage = requestHeadersApiOverride == null ? RequestHeadersApi.factory.create(configuration.getHttpClient(), configuration.getEnvironment()) : requestHeadersApiOverride;
        // getDeviceId() hands over the supplier function, not a value. refreshTokenHandler is
        // still null at this point, so ConfigSource must not invoke the supplier while it is being
        // constructed. When an override is passed, getDeviceId() is not called at all.
        this.tokenRepository = configSourceOverride == null ? ConfigSource.factory.create(this.tokenStorage, getDeviceId()) : configSourceOverride;
        // Needs tokenRepository, baseUriRepository and clientData, so it must stay after all
        // three.
        this.accessTokenStore = accessTokenStoreOverride == null ? AccessTokenStore.factory.create(configuration.getHttpClient(), this.tokenRepository, this.baseUriRepository, this.clientData) : accessTokenStoreOverride;
        this.tokenManager = tokenManagerOverride == null ? TokenManager.create(configuration.getContext(), this.storage, configuration.getLogger()) : tokenManagerOverride;
        // Once this field is set, the device-id supplier can be invoked, since it reads this
        // field.
        this.refreshTokenHandler = refreshTokenHandlerOverride == null ? RefreshTokenHandler.factory.create(this.tokenManager, this.accessTokenStore, this.clientData) : refreshTokenHandlerOverride;
        // The default BackendService uses a rebuilt copy of the configured HTTP client whose
        // authenticator is a TokenAuthenticator. That authenticator calls
        // refreshTokenHandler.refreshAccessToken through RefreshAccessTokenFunction. The handler
        // is also passed to the service directly.
        this.apiClient = apiClientOverride == null ? BackendService.factory.create(configuration.getHttpClient().newBuilder().authenticator(new TokenAuthenticator(new RefreshAccessTokenFunction(this.refreshTokenHandler))).build(), this.refreshTokenHandler, this.baseUriRepository, this.clientData) : apiClientOverride;
        // Takes apiClient, so an overridden BackendService also becomes the one the default Grupo
        // uses.
        this.sessionManager = sessionManagerOverride == null ? GrupoFactory.create(configuration.getContext(), this.httpClient, this.apiClient, this.storage, configuration.getLogger()) : sessionManagerOverride;
        this.clientSecretRepository = clientSecretRepositoryOverride == null ? ClientSecretRepository.factory.create(this.baseUriRepository, this.tokenRepository, configuration.getEnvironment()) : clientSecretRepositoryOverride;
        this.authUriProvider = authUriProviderOverride == null ? AuthUriProvider.factory.createAuthUriProvider(this.baseUriRepository, this.codeVerifierRepository, this.clientData) : authUriProviderOverride;
        // The gateway is resolved before the service because the default AuthService takes it.
        if (authorizationGatewayOverride != null) {
            gateway = authorizationGatewayOverride;
        } else {
            gateway = WebLauncher.FACTORY.create(configuration.getContext(), configuration.getLogger());
        }
        this.authorizationGateway = gateway;
        if (authServiceOverride != null) {
            service = authServiceOverride;
        } else {
            // Built last because it depends on eight of the objects assigned above, plus the
            // logger from the configuration.
            service = AuthService.Companion.create(this.httpClient, this.refreshTokenHandler, this.authUriProvider, this.sessionManager, this.authorizationGateway, this.clientData, this.storage, this.session, configuration.getLogger(), null, null);
        }
        this.authService = service;
        // Register every dependency as a singleton in the service locator.
        ServiceLocator.instance.clear();
        // Every block below follows the same steps: create the class's list on first use, then
        // append a ServiceInfo holding 0 and the instance. A class registered twice ends up with
        // two entries in its list.
        ServiceInfo taskRunnerInfo = new ServiceInfo(0, this.httpClient);
        if (!ServiceLocator.getRegistry().containsKey(TaskRunner.class)) {
            ServiceLocator.getRegistry().put(TaskRunner.class, new ArrayList());
        }
        List taskRunnerEntries = (List) ServiceLocator.getRegistry().get(TaskRunner.class);
        if (taskRunnerEntries != null) {
            taskRunnerEntries.add(taskRunnerInfo);
        }
        ServiceInfo storageInfo = new ServiceInfo(0, this.storage);
        if (!ServiceLocator.getRegistry().containsKey(Storage.class)) {
            ServiceLocator.getRegistry().put(Storage.class, new ArrayList());
        }
        List storageEntries = (List) ServiceLocator.getRegistry().get(Storage.class);
        if (storageEntries != null) {
            storageEntries.add(storageInfo);
        }
        ServiceInfo secureStorageInfo = new ServiceInfo(0, this.secureStorage);
        if (!ServiceLocator.getRegistry().containsKey(SecureStorage.class)) {
            ServiceLocator.getRegistry().put(SecureStorage.class, new ArrayList());
        }
        List secureStorageEntries = (List) ServiceLocator.getRegistry().get(SecureStorage.class);
        if (secureStorageEntries != null) {
            secureStorageEntries.add(secureStorageInfo);
        }
        ServiceInfo appInfoInfo = new ServiceInfo(0, this.appInfo);
        if (!ServiceLocator.getRegistry().containsKey(AppInfo.class)) {
            ServiceLocator.getRegistry().put(AppInfo.class, new ArrayList());
        }
        List appInfoEntries = (List) ServiceLocator.getRegistry().get(AppInfo.class);
        if (appInfoEntries != null) {
            appInfoEntries.add(appInfoInfo);
        }
        ServiceInfo clientDataInfo = new ServiceInfo(0, this.clientData);
        if (!ServiceLocator.getRegistry().containsKey(ClientData.class)) {
            ServiceLocator.getRegistry().put(ClientData.class, new ArrayList());
        }
        List clientDataEntries = (List) ServiceLocator.getRegistry().get(ClientData.class);
        if (clientDataEntries != null) {
            clientDataEntries.add(clientDataInfo);
        }
        ServiceInfo codeVerifierRepositoryInfo = new ServiceInfo(0, this.codeVerifierRepository);
        if (!ServiceLocator.getRegistry().containsKey(CodeVerifierRepository.class)) {
            ServiceLocator.getRegistry().put(CodeVerifierRepository.class, new ArrayList());
        }
        List codeVerifierRepositoryEntries = (List) ServiceLocator.getRegistry().get(CodeVerifierRepository.class);
        if (codeVerifierRepositoryEntries != null) {
            codeVerifierRepositoryEntries.add(codeVerifierRepositoryInfo);
        }
        // HeadersApi is registered from the tokenCache field, and RequestHeadersApi below from
        // tokenStorage; the field names do not match these types.
        ServiceInfo headersApiInfo = new ServiceInfo(0, this.tokenCache);
        if (!ServiceLocator.getRegistry().containsKey(HeadersApi.class)) {
            ServiceLocator.getRegistry().put(HeadersApi.class, new ArrayList());
        }
        List headersApiEntries = (List) ServiceLocator.getRegistry().get(HeadersApi.class);
        if (headersApiEntries != null) {
            headersApiEntries.add(headersApiInfo);
        }
        ServiceInfo baseUriRepositoryInfo = new ServiceInfo(0, this.baseUriRepository);
        if (!ServiceLocator.getRegistry().containsKey(BaseUriRepository.class)) {
            ServiceLocator.getRegistry().put(BaseUriRepository.class, new ArrayList());
        }
        List baseUriRepositoryEntries = (List) ServiceLocator.getRegistry().get(BaseUriRepository.class);
        if (baseUriRepositoryEntries != null) {
            baseUriRepositoryEntries.add(baseUriRepositoryInfo);
        }
        ServiceInfo requestHeadersApiInfo = new ServiceInfo(0, this.tokenStorage);
        if (!ServiceLocator.getRegistry().containsKey(RequestHeadersApi.class)) {
            ServiceLocator.getRegistry().put(RequestHeadersApi.class, new ArrayList());
        }
        List requestHeadersApiEntries = (List) ServiceLocator.getRegistry().get(RequestHeadersApi.class);
        if (requestHeadersApiEntries != null) {
            requestHeadersApiEntries.add(requestHeadersApiInfo);
        }
        // ConfigSource is registered from the tokenRepository field.
        ServiceInfo configSourceInfo = new ServiceInfo(0, this.tokenRepository);
        if (!ServiceLocator.getRegistry().containsKey(ConfigSource.class)) {
            ServiceLocator.getRegistry().put(ConfigSource.class, new ArrayList());
        }
        List configSourceEntries = (List) ServiceLocator.getRegistry().get(ConfigSource.class);
        if (configSourceEntries != null) {
            configSourceEntries.add(configSourceInfo);
        }
        ServiceInfo accessTokenStoreInfo = new ServiceInfo(0, this.accessTokenStore);
        if (!ServiceLocator.getRegistry().containsKey(AccessTokenStore.class)) {
            ServiceLocator.getRegistry().put(AccessTokenStore.class, new ArrayList());
        }
        List accessTokenStoreEntries = (List) ServiceLocator.getRegistry().get(AccessTokenStore.class);
        if (accessTokenStoreEntries != null) {
            accessTokenStoreEntries.add(accessTokenStoreInfo);
        }
        ServiceInfo tokenManagerInfo = new ServiceInfo(0, this.tokenManager);
        if (!ServiceLocator.getRegistry().containsKey(TokenManager.class)) {
            ServiceLocator.getRegistry().put(TokenManager.class, new ArrayList());
        }
        List tokenManagerEntries = (List) ServiceLocator.getRegistry().get(TokenManager.class);
        if (tokenManagerEntries != null) {
            tokenManagerEntries.add(tokenManagerInfo);
        }
        ServiceInfo refreshTokenHandlerInfo = new ServiceInfo(0, this.refreshTokenHandler);
        if (!ServiceLocator.getRegistry().containsKey(RefreshTokenHandler.class)) {
            ServiceLocator.getRegistry().put(RefreshTokenHandler.class, new ArrayList());
        }
        List refreshTokenHandlerEntries = (List) ServiceLocator.getRegistry().get(RefreshTokenHandler.class);
        if (refreshTokenHandlerEntries != null) {
            refreshTokenHandlerEntries.add(refreshTokenHandlerInfo);
        }
        // BackendService is registered from the apiClient field.
        ServiceInfo backendServiceInfo = new ServiceInfo(0, this.apiClient);
        if (!ServiceLocator.getRegistry().containsKey(BackendService.class)) {
            ServiceLocator.getRegistry().put(BackendService.class, new ArrayList());
        }
        List backendServiceEntries = (List) ServiceLocator.getRegistry().get(BackendService.class);
        if (backendServiceEntries != null) {
            backendServiceEntries.add(backendServiceInfo);
        }
        // Grupo is registered from the sessionManager field.
        ServiceInfo grupoInfo = new ServiceInfo(0, this.sessionManager);
        if (!ServiceLocator.getRegistry().containsKey(Grupo.class)) {
            ServiceLocator.getRegistry().put(Grupo.class, new ArrayList());
        }
        List grupoEntries = (List) ServiceLocator.getRegistry().get(Grupo.class);
        if (grupoEntries != null) {
            grupoEntries.add(grupoInfo);
        }
        ServiceInfo clientSecretRepositoryInfo = new ServiceInfo(0, this.clientSecretRepository);
        if (!ServiceLocator.getRegistry().containsKey(ClientSecretRepository.class)) {
            ServiceLocator.getRegistry().put(ClientSecretRepository.class, new ArrayList());
        }
        List clientSecretRepositoryEntries = (List) ServiceLocator.getRegistry().get(ClientSecretRepository.class);
        if (clientSecretRepositoryEntries != null) {
            clientSecretRepositoryEntries.add(clientSecretRepositoryInfo);
        }
        ServiceInfo authUriProviderInfo = new ServiceInfo(0, this.authUriProvider);
        if (!ServiceLocator.getRegistry().containsKey(AuthUriProvider.class)) {
            ServiceLocator.getRegistry().put(AuthUriProvider.class, new ArrayList());
        }
        List authUriProviderEntries = (List) ServiceLocator.getRegistry().get(AuthUriProvider.class);
        if (authUriProviderEntries != null) {
            authUriProviderEntries.add(authUriProviderInfo);
        }
        ServiceInfo authServiceInfo = new ServiceInfo(0, this.authService);
        if (!ServiceLocator.getRegistry().containsKey(AuthService.class)) {
            ServiceLocator.getRegistry().put(AuthService.class, new ArrayList());
        }
        List authServiceEntries = (List) ServiceLocator.getRegistry().get(AuthService.class);
        if (authServiceEntries != null) {
            authServiceEntries.add(authServiceInfo);
        }
        // WebLauncher is registered from the authorizationGateway field.
        ServiceInfo webLauncherInfo = new ServiceInfo(0, this.authorizationGateway);
        if (!ServiceLocator.getRegistry().containsKey(WebLauncher.class)) {
            ServiceLocator.getRegistry().put(WebLauncher.class, new ArrayList());
        }
        List webLauncherEntries = (List) ServiceLocator.getRegistry().get(WebLauncher.class);
        if (webLauncherEntries != null) {
            webLauncherEntries.add(webLauncherInfo);
        }
        // The logger is not held in a field; it is registered straight from the configuration.
        ServiceInfo loggerInfo = new ServiceInfo(0, configuration.getLogger());
        if (!ServiceLocator.getRegistry().containsKey(Logger.class)) {
            ServiceLocator.getRegistry().put(Logger.class, new ArrayList());
        }
        List loggerEntries = (List) ServiceLocator.getRegistry().get(Logger.class);
        if (loggerEntries != null) {
            loggerEntries.add(loggerInfo);
        }
        ServiceInfo sessionStoreInfo = new ServiceInfo(0, this.session);
        if (!ServiceLocator.getRegistry().containsKey(SessionStore.class)) {
            ServiceLocator.getRegistry().put(SessionStore.class, new ArrayList());
        }
        List sessionStoreEntries = (List) ServiceLocator.getRegistry().get(SessionStore.class);
        if (sessionStoreEntries != null) {
            sessionStoreEntries.add(sessionStoreInfo);
        }
    }

    /* Lazily creates the device id supplier. */
    public static final class DeviceIdInitializer extends Lambda<Function0<? extends String>> implements Function0<Function0<? extends String>> {
        /**
         * Back-reference handed to each supplier this initializer creates.
         */
        final AuthComponent component;

        DeviceIdInitializer(AuthComponent component) {
            // Arity 0 matches the no-argument Function0 contract.
            super(0);
            this.component = component;
        }

        @Override
        public final Function0<String> invoke() {
            // Run by the Kotlin lazy at most once per component, so every getDeviceId() call
            // returns the same supplier instance.
            return new DeviceIdSupplier(this.component);
        }
    }

    /**
     * Forces the lazy on the first call. The returned function calls
     * refreshTokenHandler.getDeviceId() each time it is invoked, so it reflects the handler's
     * current id rather than a snapshot.
     */
    public final Function0<String> getDeviceId() {
        return (Function0) this.deviceId.getValue();
    }

    /* Default-arguments constructor: each set bit in the mask replaces that argument with null. */
    public AuthComponent(AuthClient.AuthConfig authConfig, SessionStore sessionStore, Storage storage, SecureStorage secureStorage, TaskRunner taskRunner, AppInfo appInfo, ClientData clientData, CodeVerifierRepository codeVerifierRepository, RequestHeadersApi requestHeadersApi, ConfigSource configSource, HeadersApi headersApi, BaseUriRepository baseUriRepository, AccessTokenStore accessTokenStore, TokenManager tokenManager, RefreshTokenHandler refreshTokenHandler, BackendService backendService, Grupo grupo, AuthUriProvider authUriProvider, AuthService authService, WebLauncher webLauncher, ClientSecretRepository clientSecretRepository, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 is never tested because configuration is required. The argument at position n
        // after configuration maps to bit 2^n. For example, mask 6 (2|4) turns sessionStore and
        // storage into null, so default SessionStore and Storage are built while the other passed
        // values are kept.
        this(authConfig, (i & 2) != 0 ? null : sessionStore, (i & 4) != 0 ? null : storage, (i & 8) != 0 ? null : secureStorage, (i & 16) != 0 ? null : taskRunner, (i & 32) != 0 ? null : appInfo, (i & 64) != 0 ? null : clientData, (i & 128) != 0 ? null : codeVerifierRepository, (i & 256) != 0 ? null : requestHeadersApi, (i & 512) != 0 ? null : configSource, (i & 1024) != 0 ? null : headersApi, (i & 2048) != 0 ? null : baseUriRepository, (i & 4096) != 0 ? null : accessTokenStore, (i & 8192) != 0 ? null : tokenManager, (i & 16384) != 0 ? null : refreshTokenHandler, (i & 32768) != 0 ? null : backendService, (i & 65536) != 0 ? null : grupo, (i & 131072) != 0 ? null : authUriProvider, (i & 262144) != 0 ? null : authService, (i & 524288) != 0 ? null : webLauncher, (i & 1048576) != 0 ? null : clientSecretRepository);
    }

    public final AuthService getAuthService() {
        return this.authService;
    }

    public final ClientData getClientData() {
        return this.clientData;
    }

    public final ClientSecretRepository getClientSecretRepository() {
        return this.clientSecretRepository;
    }

    public final AuthClient.AuthConfig getConfig() {
        return this.config;
    }

    /**
     * Returns the TaskRunner, not an HTTP client.
     */
    public final TaskRunner getHttpClient() {
        return this.httpClient;
    }

    public final SecureStorage getSecureStorage() {
        return this.secureStorage;
    }

    /**
     * DeviceIdSupplier reads this getter; it returns null only until the constructor reaches its
     * assignment.
     */
    public final RefreshTokenHandler getRefreshTokenHandler() {
        return this.refreshTokenHandler;
    }

    public final Grupo getSessionManager() {
        return this.sessionManager;
    }
}
