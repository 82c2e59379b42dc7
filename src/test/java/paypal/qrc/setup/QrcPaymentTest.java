package paypal.qrc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;

import app.auth.model.BackendHosts;
import app.core.AuthClient;
import app.core.AuthClientImpl;
import app.core.AuthComponent;
import app.core.LookupConfig;
import app.diagnostics.AppInfo;
import app.diagnostics.AppInfoFactory;
import app.diagnostics.Monitor;
import app.http.HttpClient;
import app.payment.choice.GratuityChoice;
import app.payment.choice.RefundOutcome;
import app.payment.choice.TransactionService;
import app.qrc.QrcHosts;
import app.qrc.transaction.CheckoutFlow;
import app.qrc.transaction.PaymentError;
import app.qrc.transaction.Transaction;
import app.venmo.qrc.VenmoQrcRegistry;
import com.zalsavel.android.auth.SignInPage;
import di.Key;
import di.Registry;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import app.login.LoginPresenter;
import login.LoginHandler;
import threads.Scheduler;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import payment.Order;
import qrcservice.QrcServer;
import signin.SignInServer;

/** QR payments through the installed QR component against the QR-service stand-in: pay, buyer cancels, Venmo, refunds. */
@RunWith(RobolectricTestRunner.class)
public class QrcPaymentTest {
    private SignInServer signIn;
    private QrcServer qrc;
    private AuthClient client;

    @Before
    public void setUp() throws Exception {
        signIn = new SignInServer();
        qrc = new QrcServer();
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
        System.setProperty(QrcHosts.PROPERTY, qrc.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.43);
        here.setLongitude(-99.13);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AuthClient.AuthConfig config = AuthClient.AuthConfig.Companion.builder().context(app).appName("payments-sdk")
                .environment(new LookupConfig("client_id")).redirectUrl("com.telrirex.vendeya://oauth")
                .httpClient(HttpClient.COMPANION.newBuilder().build()).build();
        client = new AuthClientImpl(new AuthComponent(config, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
        signInUser();
        ComponentRegistry.setComponent(null);
        VenmoQrcRegistry.setComponent(null);
        Registry.Binder binder = Registry.INSTANCE.newBinder();
        LoginPresenter login = new LoginPresenter(client, Scheduler.INSTANCE.getMainScheduler(), null);
        binder.single(new Key<>(LoginHandler.class), (scope, args) -> login);
        PayPalQrcComponent.installer.install(app, client, new OkHttpClient(), Monitor.COMPANION.invoke(app), event -> { },
                AppInfoFactory.createAppInfo(AppInfo.DEFAULTS, app, "test"), binder, (key, fallback) -> fallback);
        binder.done();
    }

    @After
    public void tearDown() {
        System.clearProperty(BackendHosts.PROPERTY);
        System.clearProperty(QrcHosts.PROPERTY);
        signIn.close();
        qrc.close();
    }

    @Test
    public void payPalPaymentShowsTheCodeAndCompletesWhenTheBuyerPays() throws Exception {
        qrc.onboarded("paypal");
        AtomicReference<CheckoutFlow.CheckoutState> state = startPayment("PayPal", 1500);
        assertTrue(String.valueOf(state.get()), state.get() instanceof CheckoutFlow.CheckoutState.QrCodePayloadState);
        QrcServer.Session session = qrc.lastSession();
        assertEquals("qrc://paypal/" + session.id, ((CheckoutFlow.CheckoutState.QrCodePayloadState) state.get()).getPayload());
        assertEquals(1500, session.order.getLong("amount"));
        assertEquals(19.43, session.order.getJSONObject("coordinates").getDouble("latitude"), 0.001);
        qrc.buyerPays(session);
        idleUntil(() -> state.get() instanceof CheckoutFlow.CheckoutState.CompletedState);
        payment.Transaction done = ((CheckoutFlow.CheckoutState.CompletedState) state.get()).getResult();
        assertEquals(1500, done.getAmount());
        assertEquals("PAYMENT", done.getType());
    }

    @Test
    public void buyerCancellingFailsThePayment() throws Exception {
        qrc.onboarded("paypal");
        AtomicReference<CheckoutFlow.CheckoutState> state = startPayment("PayPal", 900);
        qrc.buyerCancels(qrc.lastSession());
        idleUntil(() -> state.get() instanceof CheckoutFlow.CheckoutState.FailedState);
        assertEquals(PaymentError.CancelledByBuyer.INSTANCE, ((CheckoutFlow.CheckoutState.FailedState) state.get()).getError());
    }

    @Test
    public void venmoPaymentGoesToTheVenmoServiceAndCompletes() throws Exception {
        qrc.onboarded("venmo");
        AtomicReference<CheckoutFlow.CheckoutState> state = startPayment("Venmo", 2500);
        QrcServer.Session session = qrc.lastSession();
        assertEquals("venmo", session.provider);
        qrc.buyerPays(session);
        idleUntil(() -> state.get() instanceof CheckoutFlow.CheckoutState.CompletedState);
        assertEquals(2500, ((CheckoutFlow.CheckoutState.CompletedState) state.get()).getResult().getAmount());
    }

    @Test
    public void paymentWithoutActivationFails() throws Exception {
        AtomicReference<CheckoutFlow.CheckoutState> state = startPayment("PayPal", 900);
        assertEquals(PaymentError.ActivationNotCompleted.INSTANCE, ((CheckoutFlow.CheckoutState.FailedState) state.get()).getError());
    }

    @Test
    public void refundsInPartThenInFullAndRefusesMoreThanWasPaid() throws Exception {
        UUID paymentId = UUID.randomUUID();
        String paid = paidPayPalPayment(paymentId, 1000);

        Object partial = refund(paymentId, new GratuityChoice.Gratuity(400));
        assertEquals(400, ((payment.Transaction) partial).getAmount());
        assertTrue(refund(paymentId, new GratuityChoice.Gratuity(700)) instanceof RefundOutcome.ProcessingOutcome);
        Object rest = refund(paymentId, new GratuityChoice.Gratuity(600));
        assertEquals(600, ((payment.Transaction) rest).getAmount());
        assertEquals(1000, qrc.refundedAmount(paid));
    }

    @Test
    public void fullRefundTakesThePaidAmount() throws Exception {
        UUID paymentId = UUID.randomUUID();
        paidPayPalPayment(paymentId, 1200);
        Object full = refund(paymentId, GratuityChoice.NoGratuity.INSTANCE);
        assertEquals(1200, ((payment.Transaction) full).getAmount());
        assertEquals("REFUND", ((payment.Transaction) full).getType());
    }

    /** A PayPal payment the buyer has paid; gives the paid transaction's id. */
    private String paidPayPalPayment(UUID paymentId, long amount) throws Exception {
        qrc.onboarded("paypal");
        AtomicReference<CheckoutFlow.CheckoutState> state = startPayment("PayPal", paymentId, amount);
        qrc.buyerPays(qrc.lastSession());
        idleUntil(() -> state.get() instanceof CheckoutFlow.CheckoutState.CompletedState);
        return ((CheckoutFlow.CheckoutState.CompletedState) state.get()).getResult().getUuid();
    }

    private Object refund(UUID paymentId, GratuityChoice amount) throws Exception {
        UUID refundId = UUID.randomUUID();
        TransactionService service = Registry.INSTANCE.resolve(new Key<>(TransactionService.class, "PayPal"), () -> Collections.singletonList(refundId));
        AtomicReference<Object> outcome = new AtomicReference<>();
        service.start(paymentId.toString(), "refund", amount, tx -> { outcome.set(tx); return Unit.INSTANCE; }, error -> { outcome.set(error); return Unit.INSTANCE; });
        idleUntil(() -> outcome.get() != null);
        return outcome.get();
    }

    private AtomicReference<CheckoutFlow.CheckoutState> startPayment(String provider, long amount) throws Exception {
        return startPayment(provider, UUID.randomUUID(), amount);
    }

    /** Schedules a payment the way the payment screen does and follows it until the code shows or it fails. */
    private AtomicReference<CheckoutFlow.CheckoutState> startPayment(String provider, UUID id, long amount) throws Exception {
        Transaction transaction = Registry.INSTANCE.resolve(new Key<>(Transaction.class, provider), null);
        AtomicReference<Transaction.State> managerState = new AtomicReference<>();
        AtomicReference<Transaction.State.Busy> busy = new AtomicReference<>();
        transaction.getState().addObserver(s -> {
            managerState.set(s);
            if (s instanceof Transaction.State.Busy) {
                busy.set((Transaction.State.Busy) s);
            }
        });
        idleUntil(() -> managerState.get() instanceof Transaction.State.Ready);
        transaction.handle(new Transaction.Action.ScheduleAction(id, new TestOrder(amount), "test"));
        idleUntil(() -> busy.get() != null);
        CheckoutFlow flow = busy.get().getTransaction();
        AtomicReference<CheckoutFlow.CheckoutState> state = new AtomicReference<>();
        flow.getState().addObserver(state::set);
        idleUntil(() -> state.get() instanceof CheckoutFlow.CheckoutState.FailedState
                || (state.get() instanceof CheckoutFlow.CheckoutState.QrCodePayloadState && "SUBSCRIBED".equals(qrc.lastSession().getState())));
        return state;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Signs the merchant in through the sign-in stand-in the way the browser would. */
    private void signInUser() throws Exception {
        AtomicReference<Object> outcome = SignInPage.signIn(client);
        idleUntil(() -> outcome.get() != null);
    }

    /** A one-line order, as a caller of the QR payment hands it in. */
    static final class TestOrder extends Order {
        private final long amount;

        TestOrder(long amount) {
            this.amount = amount;
        }

        @Override public long getAmount() { return amount; }
        @Override public List<Order.Discount> getDiscounts() { return null; }
        @Override public Order.ServiceCharge getServiceCharge() { return null; }
        @Override public payment.Details getDetails() { return null; }
        @Override public List<Order.Product> getProducts() { return Collections.emptyList(); }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel parcel, int flags) { parcel.writeLong(amount); }
    }
}
