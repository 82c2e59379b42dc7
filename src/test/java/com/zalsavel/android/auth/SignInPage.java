package com.zalsavel.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.auth.AuthProvider;
import app.core.AuthClient;
import app.core.AuthClientImpl;
import app.core.AuthComponent;
import app.core.LookupConfig;
import app.core.AuthorizationRequest;
import app.http.HttpClient;
import app.interceptors.AuthInterceptor;
import app.login.CallFactory;
import app.observables.Observables;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import net.ixrino.ConnectivityMonitor;
import okhttp3.OkHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import platform.VersionChecker;
import threads.Scheduler;

/** The SDK's sign-in page (the sign-in stand-in's) as the user's browser answers it, for the tests that sign in. */
public final class SignInPage {
    private SignInPage() {
    }

    /** The sign-in screen the caller started, answered the way the browser would; the screen is returned. */
    public static ActivityController<OAuthActivity> signInThroughTheBrowser(Activity caller) throws Exception {
        idleUntil(() -> shadowOf(caller).peekNextStartedActivity() != null);
        ActivityController<OAuthActivity> oauth = Robolectric.buildActivity(OAuthActivity.class, shadowOf(caller).getNextStartedActivity()).create().resume();
        idleUntil(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
        HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(oauth.get()).getNextStartedActivity().getData().toString()).openConnection();
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))));
        return oauth;
    }

    /** The merchant signs in with the client from a screen of the app; the sign-in's outcome arrives in the reference. */
    public static AtomicReference<Object> signIn(AuthClient client) throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        client.login(AuthorizationRequest.Companion.builder().activity(caller).addScopes("READ:PAYMENT").build(), r -> {
            outcome.set(r);
            return Unit.INSTANCE;
        });
        signInThroughTheBrowser(caller);
        return outcome;
    }

    /** The payment SDK's sign-in client, as the card payment tests build it (the sign-in stand-in's at vendeya.sdk.backend). */
    public static AuthClient client(Context app) {
        return new AuthClientImpl(new AuthComponent(AuthClient.AuthConfig.Companion.builder().context(app)
                .appName("payments-sdk").environment(new LookupConfig("client_id")).redirectUrl("com.telrirex.vendeya://oauth")
                .httpClient(HttpClient.COMPANION.newBuilder().build()).build(),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    /** The network as the SDK watches it, its calls signed with the client's token; started. */
    public static ConnectivityMonitor network(Context app, AuthClient client) {
        AuthInterceptor auth = new AuthInterceptor(client);
        ConnectivityMonitor network = ConnectivityMonitor.FACTORY.createMonitor(app, Scheduler.INSTANCE.getMainScheduler(),
                new CallFactory(new OkHttpClient.Builder().authenticator(auth).addInterceptor(auth).build()),
                new AuthProvider(client), new VersionChecker.Device(35));
        network.start();
        return network;
    }

    /** The merchant signs in with the client and waits until the signed-in user's config has reached the app. */
    public static void signedIn(AuthClient client, Scheduler scope) throws Exception {
        AtomicReference<Object> user = new AtomicReference<>();
        Observables.observableFor(client).subscribe(user::set, scope);
        signIn(client);
        idleUntil(() -> user.get() != null);
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
