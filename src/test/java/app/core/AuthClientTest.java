package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zalsavel.android.auth.OAuthActivity;
import com.zalsavel.android.auth.dto.RevisitResponsePayload;
import com.zalsavel.android.auth.sync.ZettleSyncAlarmReceiver;
import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.model.AuthData;
import app.auth.model.BackendHosts;
import app.auth.model.OAuthTokens;
import app.auth.model.UserConfig;
import app.http.ConfigResponse;
import app.auth.AuthProvider;
import app.interceptors.AuthInterceptor;
import app.login.CallFactory;
import app.observables.Observables;
import app.sync.SessionRepository;
import app.sync.SyncService;
import net.ixrino.ConnectivityMonitor;
import platform.VersionChecker;
import net.ixrino.ApiHeaders;
import net.ixrino.PaymentService;
import net.ixrino.SessionType;
import app.login.LoginPresenter;
import app.login.LoginService;
import net.ixrino.TransactionType;
import payment.tracking.PaymentView;
import threads.Scheduler;
import app.interceptors.TokenInterceptor;
import app.http.HttpClient;
import app.json.JsonObject;
import net.belrato.BackendService;
import auth.errors.CodedLoginException;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import signin.SignInServer;

/** The auth client against the sign-in stand-in: web sign-in (authorize page, redirect with a code, token exchange), session checks and refresh, sign-out, user-config sync and the mobile backend calls. */
@RunWith(RobolectricTestRunner.class)
public class AuthClientTest {
    private SignInServer server;
    private AuthClient client;

    @Before
    public void setUp() throws Exception {
        server = new SignInServer();
        System.setProperty(BackendHosts.PROPERTY, server.baseUrl());
        AuthClient.AuthConfig config = AuthClient.AuthConfig.Companion.builder()
                .context(RuntimeEnvironment.getApplication())
                .appName("payments-sdk")
                .environment(new LookupConfig("client_id"))
                .redirectUrl("com.telrirex.vendeya://oauth")
                .httpClient(HttpClient.COMPANION.newBuilder().build())
                .build();
        client = new AuthClientImpl(new AuthComponent(config, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    @After
    public void tearDown() {
        System.clearProperty(BackendHosts.PROPERTY);
        server.close();
    }

    @Test
    public void signInStoresTokensAndReadsUserInfo() throws Exception {
        Result<AuthData, ? extends Throwable> result = signIn();
        assertTrue(String.valueOf(result), result instanceof Success);
        assertTrue(client.isLoggedIn());
        OAuthTokens tokens = ((Success<OAuthTokens, ?>) client.getUserInfo()).getValue();
        assertNotNull(tokens.getRefreshToken());
        assertEquals(tokens.getAccessToken(), client.getTokenString(new String[0], false));
        UserConfig user = ((Success<UserConfig, ?>) client.getCurrentUser()).getValue();
        assertEquals(SignInServer.USER_UUID, user.getUserInfo().getUuid());
    }

    @Test
    public void deniedSignInEndsWithTheError() throws Exception {
        server.deny = true;
        Result<AuthData, ? extends Throwable> result = signIn();
        assertTrue(result instanceof Failure);
        assertEquals("access_denied", ((Failure<?, ? extends Throwable>) result).getError().getMessage());
        assertFalse(client.isLoggedIn());
    }

    @Test
    public void signInFailsWhenTheTokenEndpointCannotBeReached() throws Exception {
        Result<AuthData, ? extends Throwable> result = signIn(server::close);
        assertTrue(result instanceof Failure);
        assertTrue(((Failure<?, ? extends Throwable>) result).getError() instanceof java.io.IOException);
        assertFalse(client.isLoggedIn());
    }

    @Test
    public void loginPresenterSignsInShowsTheUserChecksTheSessionAndSignsOut() throws Exception {
        LoginPresenter presenter = new LoginPresenter(client, Scheduler.INSTANCE.getMainScheduler(), new NoPaymentView());
        AtomicReference<LoginService.PresenterEvent> state = new AtomicReference<>();
        presenter.getState().subscribe(state::set, Scheduler.INSTANCE.getMainScheduler());
        openSignIn(presenter::requestPermissions, () -> { });
        idleUntil(() -> state.get() instanceof LoginService.PresenterEvent.ShowDialog);
        LoginService.ViewData user = ((LoginService.PresenterEvent.ShowDialog) state.get()).getValue();
        assertEquals("Test User", user.getActionLabel());
        String first = client.getTokenString(new String[0], false);
        assertTrue(checkSession(presenter));
        assertNotEquals(first, client.getTokenString(new String[0], false));
        presenter.clear();
        idleUntil(() -> state.get() == LoginService.PresenterEvent.Dismiss.INSTANCE);
        assertFalse(client.isLoggedIn());
        assertFalse(checkSession(presenter));
    }

    @Test
    public void sessionCheckEndsARevokedSession() throws Exception {
        signIn();
        LoginPresenter presenter = new LoginPresenter(client, Scheduler.INSTANCE.getMainScheduler(), new NoPaymentView());
        server.revokeAll();
        assertFalse(checkSession(presenter));
        idleUntil(() -> !client.isLoggedIn());
        assertFalse(client.isLoggedIn());
    }

    @Test
    public void expiredTokenIsRefreshedWhenTheBackendRefusesIt() throws Exception {
        server.tokenLifetimeSeconds = 1;
        signIn();
        String expired = client.getTokenString(new String[0], false);
        Thread.sleep(1100);
        server.tokenLifetimeSeconds = 3600;
        BackendService backend = ServiceLocator.instance.resolve(BackendService.class);
        ConfigResponse<JsonObject> config = ((Success<ConfigResponse<JsonObject>, ?>) backend.configData(expired)).getValue();
        assertEquals(200, config.getCode());
        assertNotEquals(expired, server.lastBearer);
    }

    @Test
    public void mobileBackendCallsCarryTheBearerToken() throws Exception {
        signIn();
        String token = client.getTokenString(new String[0], false);
        BackendService backend = ServiceLocator.instance.resolve(BackendService.class);
        assertEquals(200, ((Success<ConfigResponse<RevisitResponsePayload>, ?>) backend.revisit()).getValue().getCode());
        assertEquals(token, server.lastBearer);
        org.json.JSONObject clientData = new org.json.JSONObject(server.lastClientData);
        assertEquals(client.getClientInfo().getUniqueDeviceId(), clientData.getString("UNIQUE_DEVICE_ID"));
        assertEquals("ANDROID", clientData.getString("DEVICE_PLATFORM"));
        assertTrue(backend.configData(null) instanceof Success);
        assertEquals(token, server.lastBearer);
    }

    @Test
    public void sdkHttpClientSignsCallsAndRetriesA401WithARefreshedToken() throws Exception {
        server.tokenLifetimeSeconds = 1;
        signIn();
        Thread.sleep(1100);
        server.tokenLifetimeSeconds = 3600;
        AuthInterceptor auth = new AuthInterceptor(client);
        okhttp3.OkHttpClient sdkClient = new okhttp3.OkHttpClient.Builder().authenticator(auth).addInterceptor(auth).build();
        okhttp3.Request call = new okhttp3.Request.Builder().url(server.baseUrl() + "/api/resources/mobile/configdata")
                .post(okhttp3.RequestBody.create(new byte[0])).build();
        try (okhttp3.Response response = sdkClient.newCall(call).execute()) {
            assertEquals(200, response.code());
        }
        client.authenticate();
        okhttp3.OkHttpClient signedOut = sdkClient.newBuilder().addInterceptor(new TokenInterceptor(client)).build();
        assertThrows(java.io.IOException.class, () -> signedOut.newCall(call).execute());
    }

    @Test
    public void cardBackendCallsGoToTheCardPaymentHostWithSessionHeadersAndBearer() throws Exception {
        AtomicReference<com.sun.net.httpserver.HttpExchange> seen = new AtomicReference<>();
        AtomicReference<String> sent = new AtomicReference<>();
        com.sun.net.httpserver.HttpServer card = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        card.createContext("/", ex -> {
            sent.set(new String(ex.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            seen.set(ex);
            byte[] answer = "{\"statusCode\":200,\"payload\":{}}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        card.start();
        try {
            server.extraPools.put("CARD_PAYMENT", "http://127.0.0.1:" + card.getAddress().getPort() + "/mobile");
            signIn();
            AuthInterceptor auth = new AuthInterceptor(client);
            PaymentService backend = new CallFactory(new okhttp3.OkHttpClient.Builder().authenticator(auth).addInterceptor(auth).build())
                    .createCall(new AuthProvider(client).createSession(SessionType.CardPayment), ApiHeaders.getHeaders(), TransactionType.Payment);
            AtomicReference<Integer> code = new AtomicReference<>();
            backend.connect("mirivo/config", "{\"model\":\"V2\"}", new PaymentService.Callback() {
                @Override
                public void onSuccess(PaymentService.Result2 response) {
                    code.set(response.getCode());
                }

                @Override
                public void onError(java.io.IOException exception) {
                    code.set(-1);
                }
            });
            idleUntil(() -> code.get() != null);
            assertEquals(Integer.valueOf(200), code.get());
            assertEquals("/mobile/mirivo/config", seen.get().getRequestURI().getPath());
            assertEquals("22", seen.get().getRequestHeaders().getFirst("API-Version"));
            assertEquals("Bearer " + client.getTokenString(new String[0], false), seen.get().getRequestHeaders().getFirst("Authorization"));
            assertEquals("{\"model\":\"V2\"}", sent.get());
        } finally {
            card.stop(0);
        }
    }

    @Test
    public void backgroundSyncAlarmReadsTheUserConfigAgain() throws Exception {
        signIn();
        int before = server.configDataCalls;
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConnectivityMonitor network = ConnectivityMonitor.FACTORY.createMonitor(app, Scheduler.INSTANCE.getMainScheduler(),
                new CallFactory(new okhttp3.OkHttpClient()), new AuthProvider(client), new VersionChecker.Device(35));
        SyncService.FACTORY.create(app, Observables.observableFor(client), SessionRepository.FACTORY.create(app, network, null, false)).start();
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        idleUntil(() -> !alarms.getScheduledAlarms().isEmpty());
        // Signing out only once the re-read config reached the listeners: its alarm, posted to the main thread, would otherwise come after the sign-out.
        AtomicReference<UserConfig> reread = new AtomicReference<>();
        client.setUserConfigListener(config -> {
            reread.set(config);
            return Unit.INSTANCE;
        });
        new ZettleSyncAlarmReceiver().onReceive(app, shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent());
        idleUntil(() -> reread.get() != null);
        assertEquals(before + 1, server.configDataCalls);
        client.authenticate();
        idleUntil(() -> alarms.getScheduledAlarms().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void signOutClearsTheSession() throws Exception {
        signIn();
        assertTrue(client.authenticate() instanceof Success);
        assertFalse(client.isLoggedIn());
        assertTrue(client.getCurrentUser() instanceof Failure);
        assertEquals(null, client.getTokenString(new String[0], false));
    }

    private static boolean checkSession(LoginPresenter presenter) throws Exception {
        AtomicReference<Boolean> valid = new AtomicReference<>();
        presenter.checkSession(TransactionType.Payment, v -> {
            valid.set(v);
            return Unit.INSTANCE;
        });
        idleUntil(() -> valid.get() != null);
        return valid.get();
    }

    private static final class NoPaymentView implements PaymentView {
        @Override
        public void showLoading() {
        }

        @Override
        public void showLoginStarted() {
        }

        @Override
        public void showVerifySucceeded() {
        }

        @Override
        public void showCancelled() {
        }
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Result<AuthData, ? extends Throwable> signIn() throws Exception {
        return signIn(() -> { });
    }

    private Result<AuthData, ? extends Throwable> signIn(Runnable beforeRedirect) throws Exception {
        AtomicReference<Result<AuthData, ? extends Throwable>> outcome = new AtomicReference<>();
        openSignIn(caller -> client.login(AuthorizationRequest.Companion.builder().activity(caller).addScopes("READ:PAYMENT").build(), r -> {
            outcome.set(r);
            return Unit.INSTANCE;
        }), beforeRedirect);
        idleUntil(() -> outcome.get() != null);
        return outcome.get();
    }

    /** Starts a sign-in from a screen, follows the authorize page like the browser would and hands the redirect back. */
    private void openSignIn(java.util.function.Consumer<Activity> start, Runnable beforeRedirect) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(caller);
        shadowOf(Looper.getMainLooper()).idle();
        Intent signInScreen = shadowOf(caller).getNextStartedActivity();
        assertEquals(OAuthActivity.class.getName(), signInScreen.getComponent().getClassName());
        ActivityController<OAuthActivity> screen = Robolectric.buildActivity(OAuthActivity.class, signInScreen).create().resume();
        Intent page = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        HttpURLConnection browser = (HttpURLConnection) new URL(page.getData().toString()).openConnection();
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        beforeRedirect.run();
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))));
    }
}
