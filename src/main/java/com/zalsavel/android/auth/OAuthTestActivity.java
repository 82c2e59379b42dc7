/*
 * Test screen with two buttons that drive the auth client, resolved through a ServiceProperty
 * delegate, and show each outcome by making a result view visible. The fetch-token button first
 * registers a user config listener that fills in the username, then starts a login with the base
 * scope list. The authorize button sends a verify request with the base scopes plus two refund
 * scopes. Both requests use the same request code, and each reports a Result where Success and
 * Failure reveal their own view.
 */
package com.zalsavel.android.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import app.core.AuthClient;
import app.core.AuthorizationRequest;
import app.core.ServiceProperty;
import app.core.VerifySpec;

import app.auth.model.AuthData;
import app.auth.model.SessionInfo;
import app.auth.model.UserConfig;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import res.IdRes;
import res.LayoutRes;

public final class OAuthTestActivity extends Activity {
  /**
   * Descriptor handed to the delegate when resolving the auth client.
   */
  public static final KProperty<Object>[] delegates;

  private final ServiceProperty zettleAuthDelegate;

	private final String[] scopes;
	private final String[] refundScopes;

	static {
    delegates = (new KProperty[] {
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OAuthTestActivity.class), "zettleAuth", "getZettleAuth()Lcom/zalsavel/android/auth/ZettleAuth;")
      )});
  }

  private final AuthClient getZettleAuth2() {
    return (AuthClient)this.zettleAuthDelegate.getValue(this, delegates[0]);
  }

	private static final void onFetchTokenClick(OAuthTestActivity activity, View it) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
    // The listener is registered before login is called, so it is already in place when the login
    // starts.
    activity.getZettleAuth2().setUserConfigListener( (Function1<UserConfig, Unit>) (new Function1() {
        public Object invoke(Object value) {
          this.invoke((UserConfig)value);
          return Unit.INSTANCE;
        }

      public final void invoke(UserConfig userConfig) {
        TextView username = (TextView)activity.findViewById(IdRes.username);
        if (username != null) {
          username.setVisibility(View.VISIBLE);

          // The label is made visible even when userConfig or its user info is null; its text is
          // then set to null.
          String displayName = null;

          if( userConfig != null ) {
            SessionInfo sessionInfo = userConfig.getUserInfo();
            if( sessionInfo != null ) {
              displayName = sessionInfo.getDisplayName();
            }
          }

          username.setText(displayName);
        }
      }

    }));
    // The scope array is copied, so the builder gets its own array rather than the field itself.
    AuthorizationRequest req = AuthorizationRequest.Companion.builder().activity(activity).requestCode(-16711936)
      .addScopes(Arrays.copyOf(activity.scopes, activity.scopes.length))
      .build();

    activity.getZettleAuth2().login(req, (Function1<Result<AuthData, ? extends Throwable>, Unit>) new Function1() {
        public Object invoke(Object value) {
          this.invoke((Result)value);
          return Unit.INSTANCE;
        }

        public final void invoke(Result<AuthData, ? extends Throwable> result) {
          Intrinsics.checkNotNullParameter(result, "result");

          // Success and Failure are checked separately, so a Result of any other type changes
          // nothing; views shown earlier stay visible on later clicks.
          if( result instanceof Success ) {
            activity.findViewById(IdRes.fetch_token_success).setVisibility(View.VISIBLE);
          }
          if (result instanceof Failure) {
            activity.findViewById(IdRes.fetch_token_failure).setVisibility(View.VISIBLE);
          }
        }
    });
  }

	private static final void onAuthorizeClick(OAuthTestActivity activity, View it) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
    // verify takes the wider refundScopes list and reports into its own pair of result views.
    activity.getZettleAuth2().verify(
      VerifySpec.Companion.builder().activity(activity).requestCode(-16711936).scopes(Arrays.copyOf(activity.refundScopes, activity.refundScopes.length)).build(), (Function1<Result<AuthData,? extends Throwable>, Unit>) new Function1() {
      @Override
      public Object invoke(Object value) {
        this.invoke((Result)value);
        return Unit.INSTANCE;
      }

      public final void invoke(Result<AuthData, ? extends Throwable> result) {
        Intrinsics.checkNotNullParameter(result, "result");

        if( result instanceof Success ) {
          activity.findViewById(IdRes.authorize_success).setVisibility(View.VISIBLE);
        }
        if (result instanceof Failure) {
          activity.findViewById(IdRes.authorize_failure).setVisibility(View.VISIBLE);
        }
      }
    });
  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    this.setContentView(LayoutRes.activity_oauth_test);
		((Button)this.findViewById(IdRes.fetch_token_button)).setOnClickListener( (v) -> {
			onFetchTokenClick(this, v);
		});
		((Button)this.findViewById(IdRes.authorize_button)).setOnClickListener( (v) ->
			onAuthorizeClick(this, v)
		);
	}

	{
		this.zettleAuthDelegate = new ServiceProperty(AuthClient.class);
		// Thirteen scopes: six READ/WRITE pairs plus ALL:INTERNAL.
		this.scopes =
			new String[] {
        "READ:PURCHASE", "WRITE:PURCHASE",
        "READ:PRODUCT", "WRITE:PRODUCT",
        "READ:FINANCE", "WRITE:FINANCE",
        "READ:USERINFO", "WRITE:USERINFO",
        "READ:ONLINEPAYMENT", "WRITE:ONLINEPAYMENT",
        "READ:PAYMENT", "WRITE:PAYMENT",
        "ALL:INTERNAL"
      };
		// ArraysKt.plus returns a new array with the 13 base scopes followed by the two refund
		// scopes, 15 in all, and leaves scopes unchanged; it needs scopes assigned first, or
		// scopes would still be null here.
		this.refundScopes = ArraysKt.plus(this.scopes, new String[] { "WRITE:REFUND", "WRITE:REFUND2" });
	}
}
