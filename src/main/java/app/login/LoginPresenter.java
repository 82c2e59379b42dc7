/*
 * Runs login, verification and session checks against an AuthClient and publishes a PresenterEvent
 * state. The constructor subscribes two listeners. Auth status changes map through StatusToState
 * and user config changes through UserInfoUpdater, and both are applied as updates to one
 * MutableState that starts at Dismiss. Most public entry points post their work to the dispatcher
 * and call the private launchers. Each launcher emits an analytics event and passes the caller's
 * callback to the client wrapped in a forwarder class. The static accessors let those forwarder
 * classes of the package reach the private members.
 */
package app.login;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;

import app.core.AuthClient;
import app.core.AuthEvent;
import app.core.AuthorizationRequest;
import app.core.VerifySpec;
import com.zalsavel.android.core.data.result.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import java.util.Arrays;
import kotlin.Unit;
import login.LoginHandler;
import app.auth.model.AuthData;
import app.auth.model.SessionInfo;
import app.auth.model.UserConfig;
import app.observables.Observables;
import scopes.AuthScopesKt;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import threads.Scheduler;
import payment.tracking.PaymentView;
import net.ixrino.TransactionType;

public final class LoginPresenter implements LoginService, LoginHandler {

    /**
     * Backs every login, verify, token and logged-in call, and is the source of both subscribed
     * streams.
     */
    private final AuthClient loginFlow;
    private final Scheduler dispatcher;
    private final PaymentView analytics;
    private final MutableState<LoginService.PresenterEvent> mutableState;
    /**
     * Same object as mutableState, exposed through getState under the read-only type.
     */
    private final ObservableState<LoginService.PresenterEvent> state;
    /**
     * Kept in fields for the presenter's lifetime; only the constructor subscribes them.
     */
    private final ValueListener<UserConfig> userObserver;
    private final ValueListener<AuthEvent> statusObserver;

    public LoginPresenter(AuthClient loginFlow, Scheduler dispatcher, PaymentView analytics) {
        this.loginFlow = loginFlow;
        this.dispatcher = dispatcher;
        this.analytics = analytics;

        // The initial state is Dismiss, so no dialog is shown until a status or user update
        // arrives.
        this.mutableState = MutableState.Companion.INSTANCE.create((LoginService.PresenterEvent) LoginService.PresenterEvent.Dismiss.INSTANCE, null);
        this.state = this.mutableState;
        this.userObserver = new ValueListener<UserConfig>() {
            @Override
            public void onChanged(UserConfig value) {
                // Null configs are ignored and leave the state as it is.
                if (value != null) {
                    mutableState.update(new UserInfoUpdater(LoginPresenter.this, value));
                }
            }
        };
        this.statusObserver = new ValueListener<AuthEvent>() {
            @Override
            public void onChanged(AuthEvent value) {
                mutableState.update(new StatusToState(value));
            }
        };
        // Both listeners must be built before these calls, since subscribe receives them together
        // with the dispatcher.
        Observables.statusOf(loginFlow).subscribe(statusObserver, dispatcher);
        Observables.observableFor(loginFlow).subscribe(userObserver, dispatcher);
    }

    // Accessors used by the callback classes of this package.
    public static final void startVerify(LoginPresenter presenter, Activity activity, TransactionType provider, int requestCode, Function1 callback) {
        presenter.launchVerify(activity, provider, requestCode, callback);
    }

    public static final AuthClient getLoginFlow(LoginPresenter presenter) {
        return presenter.loginFlow;
    }

    public static final PaymentView getAnalytics(LoginPresenter presenter) {
        return presenter.analytics;
    }

    public static final MutableState getMutableState(LoginPresenter presenter) {
        return presenter.mutableState;
    }

    public static final void startPaymentLogin(LoginPresenter presenter, Activity activity, int requestCode, Function1 callback) {
        presenter.launchPaymentLogin(activity, requestCode, callback);
    }

    public static final void handleLoginResult(LoginPresenter presenter, Result result) {
        presenter.onLoginResult(result);
    }

    public static final LoginService.ViewData mapUserInfo(LoginPresenter presenter, SessionInfo info) {
        return presenter.toUserInfo(info);
    }

    public static final int getBackgroundColor(LoginPresenter presenter, Activity activity) {
        return presenter.readBackgroundColor(activity);
    }

    /**
     * Records showLoading, then asks the client to verify with the provider's scope names.
     * LoginResultForwarder hands the result to callback and records showVerifySucceeded on
     * Success. LoginResultHandler also reaches this after a login succeeds.
     */
    private final void launchVerify(Activity activity, TransactionType provider, int requestCode, Function1<? super Result<AuthData, ? extends Throwable>, Unit> callback) {
        analytics.showLoading();
        String[] scopes = AuthScopesKt.names(provider);
        // Arrays.copyOf passes a copy of the scope array as the scopes argument.
        loginFlow.verify(VerifySpec.Companion.builder().activity(activity).requestCode(requestCode).scopes(Arrays.copyOf(scopes, scopes.length)).build(), new LoginResultForwarder(callback, this));
    }

    /**
     * Records showLoginStarted before the request, so it is logged even if client.login throws.
     * The result goes through AuthResultForwarder.
     */
    private final void launchPaymentLogin(Activity activity, int requestCode, Function1<? super Result<AuthData, ? extends Throwable>, Unit> callback) {
        analytics.showLoginStarted();
        loginFlow.login(buildPaymentRequest(activity, requestCode), new AuthResultForwarder(callback, this));

    }

    private final void onLoginResult(Result<AuthData, ? extends Throwable> result) {
    }

    private final AuthorizationRequest buildPaymentRequest(Activity activity, int requestCode) {
        // Scopes here always come from TransactionType.Payment, whatever provider a caller chose.
        String[] scopes = AuthScopesKt.names(TransactionType.Payment);
        return AuthorizationRequest.Companion.builder().activity(activity).requestCode(requestCode).addScopes(Arrays.copyOf(scopes, scopes.length)).build();
    }

    private final LoginService.ViewData toUserInfo(SessionInfo state) {
        String statusUrl = state.getStatusUrl();
        // A missing status URL yields a null status rather than a wrapper.
        SizeVariantUrls status = statusUrl == null ? null : new SizeVariantUrls(statusUrl);
        return new UserInfoImpl(state.getUserName(), state.getDisplayName(), status, state.getEmail(), state.getTimeZoneId(), state.getCountryCode(), state.getCurrency());
    }

    // Theme background color, or -1 when it cannot be read.
    private final int readBackgroundColor(Activity activity) {
        Resources.Theme theme = activity.getTheme();
        // Without a theme no TypedArray is obtained, and the method returns -1.
        TypedArray attrs = theme == null ? null : theme.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});

        Integer color = null;
        try {
            if (attrs != null) {
                // Index 0 is colorBackground, the only requested attribute; -1 is returned when
                // the theme does not define it.
                color = attrs.getColor(0, -1);
            }
        } finally {
            // Recycling in finally hands the TypedArray back even if getColor throws.
            if (attrs != null) {
                attrs.recycle();
            }
        }

        return color != null ? color : -1;
    }

    @Override
    public void requestPermissions(Activity activity) {
        this.dispatcher.postImmediately(new Function0() {
            public void run() {
                // Starts a payment login with the theme value as request code. The result goes to
                // onLoginResult through LoginResultRelay rather than to any caller.
                launchPaymentLogin(activity, readBackgroundColor(activity), new LoginResultRelay(LoginPresenter.this));
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onRequestResult(Activity activity, Integer requestCode) {
        // The task picks the request code when it runs, falling back to the theme value when
        // requestCode is null.
        this.dispatcher.postImmediately(new LaunchPaymentTask(requestCode, this, activity));
    }

    @Override
    public void clear() {
        this.dispatcher.postImmediately(new Function0() {
            public void run() {
                // Only asks the client to authenticate and leaves the presenter's state untouched.
                loginFlow.authenticate();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public ObservableState<LoginService.PresenterEvent> getState() {
        return this.state;
    }

    @Override
    public boolean isAvailable() {
        // Not posted to the dispatcher, unlike the other entry points.
        return this.loginFlow.isLoggedIn();
    }

    @Override
    public void login(Activity activity, Function1<? super Result<AuthData, ? extends Throwable>, Unit> callback) {
        this.dispatcher.postImmediately(new Function0() {
            public void run() {
                // The caller's callback receives the login result through AuthResultForwarder.
                launchPaymentLogin(activity, readBackgroundColor(activity), (Function1) callback);
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void checkSession(TransactionType provider, Function1<? super Boolean, Unit> callback) {
        this.dispatcher.postImmediately(new Function0() {
            public void run() {
                // The logged-in check runs inside the posted job, so it reflects the client when
                // the job runs, not when checkSession was called.
                if (loginFlow.isLoggedIn()) {
                    AuthClient client = loginFlow;
                    String[] scopes = AuthScopesKt.names(provider);
                    // HasValueCallback turns the returned token into true when it is non-null and
                    // false when it is null.
                    client.getAccessToken(Arrays.copyOf(scopes, scopes.length), true, (Function1) (new HasValueCallback(callback)));
                } else {
                    // When not logged in, the answer is false and no token is requested.
                    callback.invoke(false);
                }

            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void loginWithProvider(Activity activity, TransactionType provider, Function1<? super Result<AuthData, ? extends Throwable>, Unit> callback) {
        this.dispatcher.postImmediately(new Function0() {
            public void run() {
                // Read once and used as the request code for both the verify path and the
                // login-then-verify path.
                int background = readBackgroundColor(activity);
                if (loginFlow.isLoggedIn()) {
                    // Already logged in: the provider's scopes are verified directly, and callback
                    // gets the verify result.
                    launchVerify(activity, provider, background, (Function1) callback);
                } else {
                    // Otherwise a login with Payment scopes comes first. LoginResultHandler then
                    // starts a verify on success or passes the failure to callback.
                    launchPaymentLogin(activity, background, new LoginResultHandler(LoginPresenter.this, activity, provider, background, callback));
                }

            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        });
    }
}
