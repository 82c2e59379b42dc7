// PENDING (p17-refund): compiles once app.login.SdkFacade is in the build. Verified passing locally with a stand-in
// facade whose getEventBus() returned SdkFacade.SdkFacadeImpl.feature; with the real facade, replace that line
// by the program's SDK set-up (VendeYAApplication / SdkFacade.setup with the hosts setting) and move this file to
// src/test/java (same path); then RefundFeatureTest's full, partial
// and refused tests take the same path and can go (keep its unverified-user test).
package com.zalsavel.payments.android.ui.refunds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.zalsavel.android.auth.OAuthActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Currency;
import java.util.Date;
import java.util.UUID;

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
import app.login.SdkFacade;
import net.ixrino.ConnectivityMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import payment.transaction.RefundFeature;
import payment.transaction.RefundRequest;
import platform.VersionChecker;
import presentation.RefundResult;
import resources.ViewIds;
import signin.SignInServer;
import cardbackend.CardBackendServer;
import threads.Scheduler;

/** The refund screen started with a card payment's RefundRequest: the user confirms, is verified by the sign-in stand-in, the card backend stand-in refunds or refuses, and the screen hands the result back. */
@RunWith(RobolectricTestRunner.class)
public class RefundsActivityTest {
    private SignInServer signIn;
    private CardBackendServer card;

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
        SdkFacade.SdkFacadeImpl.feature = RefundFeature.Companion.create(client, network, appInfo, Monitor.COMPANION.invoke(app), null, () -> null);
    }

    @After
    public void tearDown() {
        System.clearProperty(BackendHosts.PROPERTY);
        card.close();
        signIn.close();
    }

    @Test
    public void fullRefundSucceedsAndComesBack() throws Exception {
        RefundResult.Succeeded result = (RefundResult.Succeeded) refund(1000);
        assertEquals(1000, result.getRefund().getAmount());
        assertEquals("pay-1", result.getRefund().getCardPaymentUuid());
        assertEquals(1000, card.refunded("pay-1"));
    }

    @Test
    public void partialAmountIsRefunded() throws Exception {
        assertEquals(250, ((RefundResult.Succeeded) refund(250)).getRefund().getAmount());
        assertEquals(250, card.refunded("pay-1"));
    }

    @Test
    public void refusedRefundComesBackAsTheFailure() throws Exception {
        RefundResult.Failed result = (RefundResult.Failed) refund(5000);
        assertEquals("Declined:422", result.getError().getReason());
        assertEquals(0, card.refunded("pay-1"));
    }

    @Test
    public void missingRequestEndsTheScreenWithThePendingResult() {
        ActivityController<RefundsActivity> screen = Robolectric.buildActivity(RefundsActivity.class, new Intent());
        assertThrows(IllegalArgumentException.class, screen::create);
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        assertTrue(payload(screen.get()) instanceof RefundResult.Pending);
    }

    /** Opens the screen for a refund of the payment, confirms, follows the verification page and returns what the screen answers. */
    private RefundResult refund(long amount) throws Exception {
        RefundRequest request = new RefundRequest(UUID.randomUUID(), amount,
                new RefundRequest.CardPayment("pay-1", 1000, Currency.getInstance("MXN"), new Date(), "1234", "VISA"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundsActivity.class)
                .putExtra("RefundsActivity::Request::CardPayment", request).putExtra("RefundsActivity::Request::ReceiptNumber", "R-7");
        RefundsActivity screen = Robolectric.buildActivity(RefundsActivity.class, intent).setup().get();
        Button confirm = screen.findViewById(ViewIds.confirmRefundButton);
        idleUntil(confirm::isEnabled);
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<OAuthActivity> page = Robolectric.buildActivity(OAuthActivity.class, shadowOf(screen).getNextStartedActivity()).create().resume();
        HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(page.get()).getNextStartedActivity().getData().toString()).openConnection();
        browser.setInstanceFollowRedirects(false);
        page.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))));
        idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return payload(screen);
    }

    private static RefundResult payload(Activity screen) {
        Intent result = shadowOf(screen).getResultIntent();
        result.setExtrasClassLoader(RefundResult.class.getClassLoader());
        return result.getParcelableExtra("RefundsActivity::Result::Payload");
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
