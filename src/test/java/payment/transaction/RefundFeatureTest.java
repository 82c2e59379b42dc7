package payment.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.zalsavel.android.auth.SignInPage;

import java.util.Currency;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.AuthProvider;
import app.auth.model.BackendHosts;
import app.core.AuthClient;
import app.core.AuthClientImpl;
import app.core.AuthComponent;
import app.core.LookupConfig;
import app.diagnostics.AppInfo;
import app.diagnostics.AppInfoFactory;
import app.diagnostics.Monitor;
import app.http.HttpClient;
import app.interceptors.AuthInterceptor;
import app.login.CallFactory;
import net.ixrino.ConnectivityMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.VersionChecker;
import signin.SignInServer;
import cardbackend.CardBackendServer;
import threads.Scheduler;

/** Card refunds through the refund service as SdkFacade builds it: the user confirms, is verified by the sign-in stand-in, and the card backend stand-in makes or refuses the refund. */
@RunWith(RobolectricTestRunner.class)
public class RefundFeatureTest {
    private SignInServer signIn;
    private CardBackendServer card;
    private RefundFeature refunds;

    @Before
    public void setUp() throws Exception {
        signIn = new SignInServer();
        card = new CardBackendServer();
        card.addPayment("pay-1", 1000, "VISA", "************1234");
        signIn.extraPools.put("CARD_PAYMENT", card.baseUrl());
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        AuthClient client = new AuthClientImpl(new AuthComponent(AuthClient.AuthConfig.Companion.builder().context(app)
                .appName("payments-sdk").environment(new LookupConfig("client_id")).redirectUrl("com.telrirex.vendeya://oauth")
                .httpClient(HttpClient.COMPANION.newBuilder().build()).build(),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
        AuthInterceptor auth = new AuthInterceptor(client);
        ConnectivityMonitor network = ConnectivityMonitor.FACTORY.createMonitor(app, Scheduler.INSTANCE.getMainScheduler(),
                new CallFactory(new okhttp3.OkHttpClient.Builder().authenticator(auth).addInterceptor(auth).build()),
                new AuthProvider(client), new VersionChecker.Device(35));
        AppInfo appInfo = AppInfoFactory.createAppInfo(AppInfo.DEFAULTS, app, "device-1");
        refunds = RefundFeature.Companion.create(client, network, appInfo, Monitor.COMPANION.invoke(app), null, () -> null);
    }

    @After
    public void tearDown() {
        System.clearProperty(BackendHosts.PROPERTY);
        card.close();
        signIn.close();
    }

    @Test
    public void unverifiedUserGetsNoRefund() throws Exception {
        signIn.deny = true;
        VerificationFlow.State end = refund(1000);
        assertEquals(Refund.NOT_VERIFIED, ((VerificationFlow.State.Failed) end).getRefund().getReason());
        assertEquals(0, card.refunded("pay-1"));
    }

    @Test
    public void anEndedRefundLeavesTheRunningOnes() throws Exception {
        signIn.deny = true;
        refund(1000);
        AtomicReference<RefundManager.RefundResult> result = new AtomicReference<>();
        refunds.getState().subscribe(result::set, Scheduler.INSTANCE.getMainScheduler());
        idleUntil(() -> result.get() instanceof RefundManager.RefundResult.HasRefundsResult
                && ((RefundManager.RefundResult.HasRefundsResult) result.get()).getFlows().isEmpty());
        assertTrue(((RefundManager.RefundResult.HasRefundsResult) result.get()).getFlows().isEmpty());
        assertEquals(1, ((RefundManager.RefundResult.HasRefundsResult) result.get()).getPending().size());
    }

    /** Schedules a refund of the payment, confirms it from a screen, follows the verification page and waits for the end. */
    private VerificationFlow.State refund(long amount) throws Exception {
        RefundRequest request = new RefundRequest(UUID.randomUUID(), amount,
                new RefundRequest.CardPayment("pay-1", 1000, Currency.getInstance("MXN"), new Date(), "1234", "VISA"));
        AtomicReference<RefundManager.RefundResult> result = new AtomicReference<>();
        refunds.getState().subscribe(result::set, Scheduler.INSTANCE.getMainScheduler());
        refunds.dispatch(new RefundManager.RefundAction.ScheduleRefundAction(request));
        idleUntil(() -> result.get() instanceof RefundManager.RefundResult.HasRefundsResult);
        VerificationFlow flow = null;
        for (VerificationFlow f : ((RefundManager.RefundResult.HasRefundsResult) result.get()).getFlows()) {
            flow = request.getId().equals(f.getId()) ? f : flow;
        }
        AtomicReference<VerificationFlow.State> state = new AtomicReference<>();
        flow.getState().subscribe(state::set, Scheduler.INSTANCE.getMainScheduler());
        idleUntil(() -> state.get() instanceof VerificationFlow.State.WaitingConfirmation);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        flow.send(new VerificationFlow.Event.Confirm(caller, 7));
        SignInPage.signInThroughTheBrowser(caller);
        idleUntil(() -> state.get() instanceof VerificationFlow.State.Completed || state.get() instanceof VerificationFlow.State.Failed);
        assertTrue(String.valueOf(state.get()), state.get() instanceof VerificationFlow.State.Completed || state.get() instanceof VerificationFlow.State.Failed);
        return state.get();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
