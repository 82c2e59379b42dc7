package com.zalsavel.android.qrc.paypal.ui;

import app.login.SdkProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.auth.model.BackendHosts;
import app.checkout.QrcPaymentResult;
import app.checkout2.PaymentResultActivity;
import app.resources.ids.Ids;
import app.core.AuthClient;
import app.core.AuthClientImpl;
import app.core.AuthComponent;
import app.core.LookupConfig;
import app.http.HttpClient;
import app.login.SdkFacade;
import app.login.SdkHolder;
import app.qrc.QrcHosts;
import app.venmo.qrc.VenmoQrcRegistry;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telrirex.vendeya.R;
import com.zalsavel.android.auth.SignInPage;
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPaymentActivity;
import com.zalsavel.android.qrc.paypal.ui.payment.VenmoPayPalQrcPaymentActivity;
import com.zalsavel.android.qrc.paypal.ui.refund.PayPalQrcRefundActivity;
import di.Key;
import di.Registry;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import login.LoginHandler;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import payment.Order;
import paypal.qrc.setup.ComponentRegistry;
import qrcservice.QrcServer;
import signin.SignInServer;

/** The PayPal QR payment and refund screens as a caller starts them, against the sign-in and QR-service stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayPalQrcScreensTest {
    private static SignInServer signIn;
    private static QrcServer qrc;

    @BeforeClass
    public static void servers() throws Exception {
        signIn = new SignInServer();
        qrc = new QrcServer();
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
        System.setProperty(QrcHosts.PROPERTY, qrc.baseUrl());
    }

    @AfterClass
    public static void stop() {
        System.clearProperty(BackendHosts.PROPERTY);
        System.clearProperty(QrcHosts.PROPERTY);
        signIn.close();
        qrc.close();
    }

    /**
     * The SDK and its sign-in client are built once per JVM: build them again for this test's
     * application and stand-ins, as SdkFacade.setup does from the application's onCreate.
     */
    @Before
    public void sdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkHolder.setCore(null);
        ComponentRegistry.setComponent(null);
        VenmoQrcRegistry.setComponent(null);
        AuthClient.AuthConfig config = AuthClient.AuthConfig.Companion.builder().context(app).appName("payments-sdk")
                .environment(new LookupConfig(app.getString(R.string.client_id)))
                .redirectUrl(app.getString(R.string.redirect_url_scheme) + "://" + app.getString(R.string.redirect_url_host))
                .httpClient(HttpClient.COMPANION.newBuilder().build()).build();
        AuthClient client = new AuthClientImpl(new AuthComponent(config, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
        SdkFacade.SdkFacadeImpl.initialize$default(SdkFacade.Companion, app, client, false, false, null, 24, null);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.43);
        here.setLongitude(-99.13);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        signInUser();
        // The app comes to the foreground with the test's screen: the SDK starts (location and permission checks).
        SdkProcess.lifecycle();
        qrc.onboarded("paypal");
    }

    /** Back to the background, and no SDK left for the next test's application. */
    @After
    public void background() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        SdkProcess.background();
        SdkHolder.setCore(null);
    }


    @Test
    public void showsTheQrCodeAndEndsWithCompletedWhenTheBuyerPays() throws Exception {
        QrcServer.Session session = payThroughTheScreen(PayPalQrcPaymentActivity.class, "paypal", UUID.randomUUID(), 1500);
        assertEquals(1500, session.order.getLong("amount"));
    }

    @Test
    public void buyerCancellingShowsTheFailureAndItsDismissEndsCanceled() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayPalQrcPaymentActivity.class)
                .putExtra("KEY_QRC_CHECKOUT", new TestOrder(900))
                .putExtra("KEY_QRC_CHECKOUT_ID", UUID.randomUUID());
        PayPalQrcPaymentActivity screen = Robolectric.buildActivity(PayPalQrcPaymentActivity.class, intent).setup().get();
        idleUntil(() -> shownCode(screen) != null);
        qrc.buyerCancels(qrc.lastSession());
        idleUntil(() -> screen.findViewById(Ids.dismissBtn) != null);
        assertTrue(!screen.isFinishing());
        ((Button) screen.findViewById(Ids.dismissBtn)).performClick();
        idleUntil(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        result.setExtrasClassLoader(QrcPaymentResult.class.getClassLoader());
        assertTrue(result.getParcelableExtra("KEY_PAYMENT_RESULT") instanceof QrcPaymentResult.Canceled);
    }

    @Test
    public void venmoScreenShowsTheVenmoCodeAndEndsWithCompletedWhenTheBuyerPays() throws Exception {
        qrc.onboarded("venmo");
        assertEquals("venmo", payThroughTheScreen(VenmoPayPalQrcPaymentActivity.class, "venmo", UUID.randomUUID(), 2500).provider);
    }

    @Test
    public void refundsPartOfAPaymentAfterTheMerchantConfirms() throws Exception {
        UUID payment = UUID.randomUUID();
        String paid = payThroughTheScreen(PayPalQrcPaymentActivity.class, "paypal", payment, 1000).getTransaction().getString("uuid");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayPalQrcRefundActivity.class)
                .putExtra("KEY_QRC_CHECKOUT_ID", UUID.randomUUID())
                .putExtra("KEY_QRC_PAYMENT_REFERENCE_ID", payment.toString())
                .putExtra("KEY_QRC_REFUND_REFERENCE_ID", "refund-7")
                .putExtra("KEY_QRC_AMOUNT", 400L);
        PayPalQrcRefundActivity screen = Robolectric.buildActivity(PayPalQrcRefundActivity.class, intent).setup().get();
        idleUntil(() -> { Button b = screen.findViewById(Ids.confirmRefundButton); return b != null && b.isEnabled(); });
        // The payment's row: its date (the transaction's creation time; the reference number is the caller's ticket)
        RecyclerView rows = screen.findViewById(Ids.footerContainer);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.refunds_date_label), ((TextView) rows.getChildAt(0).findViewById(Ids.itemTitle)).getText().toString());
        ((Button) screen.findViewById(Ids.confirmRefundButton)).performClick();
        SignInPage.signInThroughTheBrowser(screen);
        idleUntil(screen::isFinishing);

        assertEquals(400, qrc.refundedAmount(paid));
        Intent result = shadowOf(screen).getResultIntent();
        result.setExtrasClassLoader(payment.qrc.QrcPaymentResult.class.getClassLoader());
        assertTrue(result.getParcelableExtra("RESULT_EXTRA_PAYLOAD") instanceof payment.qrc.QrcPaymentResult.Completed);
    }

    /** The payment screen started as a caller starts it: it shows the session's code, the buyer pays, it ends Completed. */
    private static QrcServer.Session payThroughTheScreen(Class<? extends PaymentResultActivity> screenClass, String wallet, UUID checkoutId, long amount) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass)
                .putExtra("KEY_QRC_CHECKOUT", new TestOrder(amount))
                .putExtra("KEY_QRC_CHECKOUT_ID", checkoutId)
                .putExtra("KEY_QRC_REFERENCE_ID", "ticket-7");
        PaymentResultActivity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        idleUntil(() -> shownCode(screen) != null); // the image may hold a placeholder before the code is drawn

        QrcServer.Session session = qrc.lastSession();
        String shown = shownCode(screen);
        assertEquals("qrc://" + wallet + "/" + session.id, shown);

        qrc.buyerPays(session);
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        result.setExtrasClassLoader(QrcPaymentResult.class.getClassLoader());
        assertTrue(result.getParcelableExtra("KEY_PAYMENT_RESULT") instanceof QrcPaymentResult.Completed);
        return session;
    }

    /** The text of the QR code the screen shows, or null while it shows none. */
    private static String shownCode(Activity screen) {
        ImageView view = screen.findViewById(R.id.qrc_code);
        if (view == null || !(view.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        } catch (com.google.zxing.ReaderException e) {
            return null;
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Signs the merchant in through the SDK's login handler and the sign-in stand-in. */
    private static void signInUser() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHandler login = Registry.INSTANCE.resolve(new Key<>(LoginHandler.class), null);
        login.login(caller, r -> {
            outcome.set(r);
            return Unit.INSTANCE;
        });
        SignInPage.signInThroughTheBrowser(caller);
        idleUntil(() -> outcome.get() != null);
    }

    /** A one-line order, as a caller of the QR payment hands it in. */
    static final class TestOrder extends Order {
        public static final Creator<TestOrder> CREATOR = new Creator<TestOrder>() {
            @Override public TestOrder createFromParcel(Parcel in) { return new TestOrder(in.readLong()); }
            @Override public TestOrder[] newArray(int size) { return new TestOrder[size]; }
        };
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
