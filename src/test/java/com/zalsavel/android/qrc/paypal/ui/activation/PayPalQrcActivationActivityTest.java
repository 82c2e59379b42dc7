package com.zalsavel.android.qrc.paypal.ui.activation;

import app.login.SdkProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.telrirex.vendeya.R;
import com.zalsavel.android.auth.SignInPage;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import activation2.ActivationError;
import activation2.ActivationPresenter;
import app.auth.model.BackendHosts;
import app.core.AuthClient;
import app.qrc.QrcHosts;
import di.Key;
import di.Registry;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import qrcservice.QrcServer;
import signin.SignInServer;

/** The PayPal QR activation screen as the program sets it up, against the sign-in and QR-service stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayPalQrcActivationActivityTest {
    private static SignInServer signIn;
    private static QrcServer qrc;
    private PayPalQrcActivationActivity screen;

    @BeforeClass
    public static void servers() throws Exception {
        signIn = new SignInServer();
        signIn.payPalWallet = true;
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

    /** The SDK and its sign-in client are process-wide, so the program's Application sets them up again against these stand-ins; then the merchant signs in. */
    @Before
    public void signedIn() throws Exception {
        SdkProcess.forget();
        Application application = RuntimeEnvironment.getApplication();
        application.onCreate();
        LocationManager locations = application.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.43);
        here.setLongitude(-99.13);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AtomicReference<Object> outcome = SignInPage.signIn(AuthClient.Companion.getInstance());
        idleUntil(() -> outcome.get() != null);
    }

    /** The app goes to the background again, and the next test (or test class) sets a fresh SDK up. */
    @After
    public void processStopped() throws Exception {
        SdkProcess.background();
        SdkProcess.forget();
        qrc.refuseOnboarding = false;
    }



    @Test
    public void activatingFromTheScreenOnboardsWithTheLocationAndLeavesTheWalletActive() throws Exception {
        AtomicReference<ActivationPresenter.ActivationState> wallet = activate();
        // The title is the checked label, or the header title when the screen showed the activating step first (timing): the subtitle says checked either way.
        idleUntil(() -> "Sus clientes pueden pagar con PayPal escaneando un código QR.".equals(text(screen, R.id.activ_subtitle)));
        assertEquals("Sus clientes pueden pagar con PayPal escaneando un código QR.", text(screen, R.id.activ_subtitle));
        assertTrue(((ActivationPresenter.ActivationState.ActivatedState) wallet.get()).getActive());
        assertEquals(19.43, qrc.onboardingRequests.get(qrc.onboardingRequests.size() - 1).getJSONObject("coordinates").getDouble("latitude"), 0.001);
    }

    @Test
    public void activationTheServiceRefusesShowsTheErrorAndLeavesTheWalletInactive() throws Exception {
        qrc.refuseOnboarding = true;
        AtomicReference<ActivationPresenter.ActivationState> wallet = activate();
        idleUntil(() -> wallet.get() instanceof ActivationPresenter.ActivationState.ActivationFailedState);
        assertEquals(ActivationError.FeatureNotEnabledError.INSTANCE, ((ActivationPresenter.ActivationState.ActivationFailedState) wallet.get()).getCause());
        assertEquals("No se pudieron activar los pagos con QR. Inténtelo de nuevo.", text(screen, R.id.activ_subtitle));
        assertTrue(shown(screen, R.id.activ_button));
    }

    @Test
    public void withoutLocationPermissionTheRequirementShowsAndLeavingItEndsTheScreen() throws Exception {
        processStarted();
        int onboarded = qrc.onboardingRequests.size();
        screen = Robolectric.buildActivity(PayPalQrcActivationActivity.class).setup().get();
        idleUntil(() -> "Ubicación".equals(text(screen, R.id.requirement_title)));
        assertEquals("Ubicación", text(screen, R.id.requirement_title));

        ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(onboarded, qrc.onboardingRequests.size());
    }

    @Test
    public void theActivatedWalletsSwitchTurnsItOff() throws Exception {
        AtomicReference<ActivationPresenter.ActivationState> wallet = activate();
        idleUntil(() -> shown(screen, R.id.activ_switch));
        assertTrue(shown(screen, R.id.activ_switch));
        screen.findViewById(R.id.activ_switch).performClick();
        idleUntil(() -> wallet.get() instanceof ActivationPresenter.ActivationState.ActivatedState
                && !((ActivationPresenter.ActivationState.ActivatedState) wallet.get()).getActive());
        assertFalse(((ActivationPresenter.ActivationState.ActivatedState) wallet.get()).getActive());
    }

    /** Grants the location permission, opens the screen once the app is in the foreground, waits for the not-yet-activated wallet's button and presses it. */
    private AtomicReference<ActivationPresenter.ActivationState> activate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        processStarted();
        screen = Robolectric.buildActivity(PayPalQrcActivationActivity.class).setup().get();
        idleUntil(() -> shown(screen, R.id.activ_button));
        assertEquals("Activar", text(screen, R.id.activ_button));
        AtomicReference<ActivationPresenter.ActivationState> wallet = new AtomicReference<>();
        Registry.INSTANCE.resolve(new Key<>(ActivationPresenter.class, "PayPal"), null).getState().addObserver(wallet::set);
        screen.findViewById(R.id.activ_button).performClick();
        return wallet;
    }

    /** The app comes to the foreground with the next screen: the process lifecycle starts the SDK, as on a device. */
    private static void processStarted() {
        SdkProcess.lifecycle();
    }

    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    private static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            // The clock moves on too, so polls posted for later (the location permission check) run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
