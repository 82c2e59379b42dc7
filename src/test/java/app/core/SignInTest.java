package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zalsavel.android.auth.OAuthActivity;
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
import app.http.HttpClient;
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

/** Signing in on the web (authorize page, redirect with a code, token exchange) against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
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

    /** Starts the sign-in, follows the authorize page like the browser would and hands the redirect back. */
    private Result<AuthData, ? extends Throwable> signIn() throws Exception {
        return signIn(() -> { });
    }

    private Result<AuthData, ? extends Throwable> signIn(Runnable beforeRedirect) throws Exception {
        AtomicReference<Result<AuthData, ? extends Throwable>> outcome = new AtomicReference<>();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        client.login(AuthorizationRequest.Companion.builder().activity(caller).addScopes("READ:PAYMENT").build(), r -> {
            outcome.set(r);
            return Unit.INSTANCE;
        });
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
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome.get();
    }
}
