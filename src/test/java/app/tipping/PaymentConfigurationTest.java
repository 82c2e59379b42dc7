package app.tipping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import app.auth.AuthProvider;
import app.auth.model.BackendHosts;
import app.core.AuthClient;
import app.core.AuthClientImpl;
import app.core.AuthComponent;
import app.core.LookupConfig;
import app.diagnostics.AppInfo;
import app.diagnostics.AppInfoFactory;
import app.http.HttpClient;
import app.interceptors.AuthInterceptor;
import app.login.CallFactory;
import app.observables.Observables;
import app.tipping2.TippingStore;
import cardbackend.CardBackendServer;
import gratuity.Gratuity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.ixrino.ConnectivityMonitor;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.ClockFactory;
import platform.VersionChecker;
import signin.SignInServer;
import threads.Scheduler;

/** The card payment configuration (amount limits, tipping) fetched from the card backend stand-in after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentConfigurationTest {
    private SignInServer signIn;
    private CardBackendServer card;
    private AuthClient client;
    private final List<PaymentController.State> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        signIn = new SignInServer();
        card = new CardBackendServer();
        signIn.extraPools.put("CARD_PAYMENT", card.baseUrl());
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
        client = new AuthClientImpl(new AuthComponent(AuthClient.AuthConfig.Companion.builder()
                .context(RuntimeEnvironment.getApplication()).appName("payments-sdk")
                .environment(new LookupConfig("client_id")).redirectUrl("com.telrirex.vendeya://oauth")
                .httpClient(HttpClient.COMPANION.newBuilder().build()).build(),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    @After
    public void tearDown() {
        System.clearProperty(BackendHosts.PROPERTY);
        card.close();
        signIn.close();
    }

    @Test
    public void signedInMerchantGetsTheCardConfigurationWithTipping() throws Exception {
        card.gratuityAmountType = "TOTAL_AMOUNT";
        PaymentController.State state = configurationAfterSignIn();
        assertTrue(state instanceof PaymentController.State.HasConfiguration);
        PaymentConfig config = ((PaymentController.State.HasConfiguration) state).getConfig();
        assertTrue(config.isEnabled());
        assertEquals("MXN", config.getCurrency().getCurrencyCode());
        assertSame(Gratuity.Total.instance, config.getGratuity().getType());
        assertArrayEquals(new int[] {10, 15, 20}, config.getPresets().getValues());
        assertTrue(card.requests.get(0).startsWith("/mobile/cardpayment/getconfig "));
    }

    @Test
    public void backendErrorLeavesTheConfigurationWaitingForRetry() throws Exception {
        card.status = 503;
        assertTrue(configurationAfterSignIn() instanceof PaymentController.State.WaitingForRetry);
    }

    private PaymentController.State configurationAfterSignIn() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        AuthInterceptor auth = new AuthInterceptor(client);
        ConnectivityMonitor network = ConnectivityMonitor.FACTORY.createMonitor(app, Scheduler.INSTANCE.getMainScheduler(),
                new CallFactory(new OkHttpClient.Builder().authenticator(auth).addInterceptor(auth).build()),
                new AuthProvider(client), new VersionChecker.Device(35));
        AppInfo appInfo = AppInfoFactory.createAppInfo(AppInfo.DEFAULTS, app, "test");
        PaymentController controller = PaymentController.FACTORY.create(appInfo, ClockFactory.INSTANCE,
                new File(app.getFilesDir(), "payment.config"), network, Observables.observableFor(client),
                TippingStore.COMPANION.create(app), (before, after) -> seen.add(after));
        network.start();
        idleUntil(() -> !seen.isEmpty() && (last() instanceof PaymentController.State.HasConfiguration
                || last() instanceof PaymentController.State.WaitingForRetry));
        return last();
    }

    private PaymentController.State last() {
        return seen.get(seen.size() - 1);
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs in through the sign-in screen, following the authorize page as the browser would. */
    private void signIn() throws Exception {
        java.util.concurrent.atomic.AtomicReference<Object> outcome = com.zalsavel.android.auth.SignInPage.signIn(client);
        idleUntil(() -> outcome.get() != null);
    }
}
