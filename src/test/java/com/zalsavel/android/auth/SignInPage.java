package com.zalsavel.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.core.AuthClient;
import app.core.AuthorizationRequest;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
