package com.zalsavel.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.auth.model.BackendHosts;
import app.login.SdkProcess;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import res.IdRes;
import signin.SignInServer;

/** The sign-in test screen, started by its explicit intent, against the sign-in stand-in: sign in, verify, and a refused sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OAuthTestActivityTest {
    private SignInServer signIn;

    /** The SDK's sign-in client is process-wide, so the program's Application sets it up again against this stand-in. */
    @Before
    public void server() throws Exception {
        signIn = new SignInServer();
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
        SdkProcess.forget();
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void stop() {
        System.clearProperty(BackendHosts.PROPERTY);
        signIn.close();
    }

    @Test
    public void signsInShowingTheUserVerifiesAndShowsARefusedSignIn() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OAuthTestActivity.class);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0));
        OAuthTestActivity screen = Robolectric.buildActivity(OAuthTestActivity.class, start).setup().get();
        screen.findViewById(IdRes.fetch_token_button).performClick();
        SignInPage.signInThroughTheBrowser(screen);
        View signedIn = screen.findViewById(IdRes.fetch_token_success);
        SignInPage.idleUntil(() -> signedIn.getVisibility() == View.VISIBLE);
        TextView name = screen.findViewById(IdRes.username);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Cafe", name.getText().toString());

        screen.findViewById(IdRes.authorize_button).performClick();
        SignInPage.signInThroughTheBrowser(screen);
        View verified = screen.findViewById(IdRes.authorize_success);
        SignInPage.idleUntil(() -> verified.getVisibility() == View.VISIBLE);

        signIn.deny = true;
        screen.findViewById(IdRes.fetch_token_button).performClick();
        SignInPage.signInThroughTheBrowser(screen);
        View refused = screen.findViewById(IdRes.fetch_token_failure);
        SignInPage.idleUntil(() -> refused.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(IdRes.authorize_failure).getVisibility());
    }
}
