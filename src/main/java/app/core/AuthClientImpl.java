/*
 * Implements AuthClient by delegating each call to a service held by AuthComponent. The auth
 * service handles login, verify and logout; the refresh token handler handles tokens; the session
 * manager handles user config; client data and the secret repository supply client and service
 * info. Construction registers the instance in ServiceLocator, gives the refresh token handler a
 * callback that logs out with a no-op result handler, and refreshes secure storage when Custom
 * Tabs use is enabled. The asynchronous methods hand blocking work to the HTTP client's run
 * together with separate success and failure handlers.
 */
package app.core;

import com.zalsavel.android.auth.dto.ClientInfo;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.auth.model.AuthData;
import app.auth.model.OAuthTokens;
import app.auth.model.UrlPool;
import app.auth.model.UserConfig;
import app.remoteconfig.UserConfigRequest;
import auth.errors.NotLoggedInException;

public final class AuthClientImpl implements AuthClient {
    private final AuthComponent services;

    public AuthClientImpl(AuthComponent authServices) {
        Intrinsics.checkNotNullParameter(authServices, "services");
        this.services = authServices;
        // Done first, so lookups through ServiceLocator resolve to this instance rather than to
        // one built earlier.
        registerInstance();
        // Lets the refresh token handler end the session itself; mask 1 selects the no-op
        // callback, so the outcome of that logout is not reported to anyone.
        authServices.getRefreshTokenHandler().setLogoutCallback(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                logout();
                return Unit.INSTANCE;
            }

            public final void logout() {
                AuthClient.DefaultImpls.logoutAsync$default(AuthClientImpl.this, null, 1, null);
            }
        });
        // Reads the useCustomTabs flag, which is true unless AuthConfig was built otherwise.
        if (authServices.getConfig().isUseCustomTabs()) {
            refreshSession();
        }
    }

    public void refreshSession() {
        // Delegates to the secure storage refresh; the constructor also calls it when Custom Tabs
        // are enabled.
        this.services.getSecureStorage().refresh();
    }

    // Replaces any earlier registration of the client in the service registry
    private final void registerInstance() {
        ServiceLocator.getRegistry().remove(AuthClient.class);
        ServiceInfo serviceInfo = new ServiceInfo(0, this);
        if (!ServiceLocator.getRegistry().containsKey(AuthClient.class)) {
            ServiceLocator.getRegistry().put(AuthClient.class, new ArrayList<>());
        }
        // Each registry key maps to a list; after the remove above, this list ends up holding only
        // this instance.
        List list = (List) ServiceLocator.getRegistry().get(AuthClient.class);
        if (list != null) {
            list.add(serviceInfo);
        }
    }

    public final AuthComponent getServices() {
        return this.services;
    }

    @Override // app.core.AuthClient
    public Result<Unit, Throwable> authenticate() {
        return this.services.getAuthService().logout();
    }

    @Override // app.core.AuthClient
    public boolean isLoggedIn() {
        return this.services.getAuthService().isLoggedIn();
    }

    @Override // app.core.AuthClient
    public void logoutAsync(Function1<? super Result<Unit, ? extends Throwable>, Unit> onComplete) {
        Intrinsics.checkNotNullParameter(onComplete, "onComplete");
        this.services.getAuthService().logout(onComplete);
    }

    @Override // app.core.AuthClient
    public Result<OAuthTokens, Throwable> getUserInfo() {
        return this.services.getRefreshTokenHandler().getUserInfo();
    }

    @Override // app.core.AuthClient
    public void setUserConfigListener(Function1<? super UserConfig, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.services.getSessionManager().setUserConfigListener(listener);
    }

    @Override // app.core.AuthClient
    public Result<UrlPool, Throwable> getServiceInfo(String service) {
        Intrinsics.checkNotNullParameter(service, "service");
        return this.services.getClientSecretRepository().findUrlPool(service);
    }

    @Override // app.core.AuthClient
    public void setEventListener(Function1<? super AuthEvent, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.services.getAuthService().addLoginListener(listener);
    }

    @Override // app.core.AuthClient
    public void login(AuthRequestBase loginSpec, Function1<? super Result<AuthData, ? extends Throwable>, Unit> onResult) {
        Intrinsics.checkNotNullParameter(loginSpec, "loginSpec");
        Intrinsics.checkNotNullParameter(onResult, "onResult");
        // startTask builds a task for the spec, and execute delivers the AuthData or the error to
        // onResult.
        this.services.getAuthService().startTask(loginSpec).execute(onResult);
    }

    @Override // app.core.AuthClient
    public String getTokenString(String[] scopes, boolean forceRefresh) {
        Intrinsics.checkNotNullParameter(scopes, "scopes");
        // Example: forceRefresh true asks the handler for a new token, while false lets it return
        // the cached one; in both cases the handler receives a copy of the scopes array.
        return forceRefresh ? this.services.getRefreshTokenHandler().getFreshAccessToken(Arrays.copyOf(scopes, scopes.length)) : this.services.getRefreshTokenHandler().getCachedAccessToken(Arrays.copyOf(scopes, scopes.length));
    }

    @Override // app.core.AuthClient
    public void getAccessToken(String[] scopes, boolean forceRefresh, Function1<? super String, Unit> onComplete) {
        Intrinsics.checkNotNullParameter(scopes, "scopes");
        Intrinsics.checkNotNullParameter(onComplete, "onComplete");
        // run takes the blocking work, a success handler and a failure handler; the work calls
        // getTokenString, so both the synchronous and callback forms share one lookup path.
        this.services.getHttpClient().run(new Function0<String>() {
            @Override
            public final String invoke() {
                return getTokenString((String[]) Arrays.copyOf(scopes, scopes.length), forceRefresh);
            }
        }, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String token) {
                onComplete.invoke(token);
                return Unit.INSTANCE;
            }
        }, new Function1<Throwable, Unit>() {
            // On failure the caller receives no token
            @Override
            public Unit invoke(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "it");
                onComplete.invoke(null);
                return Unit.INSTANCE;
            }
        });
    }

    @Override // app.core.AuthClient
    public ClientInfo getClientInfo() {
        return this.services.getClientData().getClientInfo();
    }

    @Override // app.core.AuthClient
    public void syncUserConfig(boolean forceRefresh, Function1<? super Result<? extends UserConfig, ? extends Throwable>, Unit> onResult) {
        Intrinsics.checkNotNullParameter(onResult, "onResult");
        // The session manager fetch runs through run, and its Result goes straight to onResult as
        // the success handler.
        this.services.getHttpClient().run(new Function0<Result<? extends UserConfig, ? extends Throwable>>() {
            @Override
            public final Result<? extends UserConfig, ? extends Throwable> invoke() {
                return getServices().getSessionManager().fetch(new UserConfigRequest(forceRefresh));
            }
        }, onResult, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                Intrinsics.checkNotNullParameter(throwable, "throwable");
                // A thrown error is wrapped as a failure Result, so onResult handles both outcomes
                // through the same type.
                onResult.invoke(ResultKt.asFailure(throwable));
                return Unit.INSTANCE;
            }
        });
    }

    @Override // app.core.AuthClient
    public Result<UserConfig, Throwable> getCurrentUser() {
        // Checks the login state first, so without a session the session manager is not consulted
        // and the caller gets NotLoggedInException as a failure.
        return isLoggedIn() ? this.services.getSessionManager().load(UserConfigRequest.DEFAULT) : ResultKt.asFailure(new NotLoggedInException());
    }

    @Override // app.core.AuthClient
    public void verify(VerifySpec verifySpec, Function1<? super Result<AuthData, ? extends Throwable>, Unit> onResult) {
        Intrinsics.checkNotNullParameter(verifySpec, "verifySpec");
        Intrinsics.checkNotNullParameter(onResult, "onResult");
        // Same path as login, with the verify spec selecting the task.
        this.services.getAuthService().startTask(verifySpec).execute(onResult);
    }
}
