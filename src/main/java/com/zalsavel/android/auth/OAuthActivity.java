/*
 * Runs an OAuth authorization flow in its own task: onResume opens the authorization URI from the
 * intent extras through the web launcher, and the redirect URI arrives either as the data of the
 * creating intent or through onNewIntent, both ending in handleAuthUri. The redirect is parsed and
 * handed to the auth service. Each of these ends goes through finishAuth, which removes this
 * activity's task and returns the user to the calling task named by the task id extra. The fields
 * returnedFromCustomTab and didLaunchInCustomTab decide in onResume whether to open the page or
 * cancel the auth task, and they are saved and restored across recreation. Companion builds the
 * starting intent with its four extras.
 */
package com.zalsavel.android.auth;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import app.core.AuthService;
import app.core.ServiceProperty;
import app.core.WebLauncher;

import oauth.OAuthServiceImp;
import oauth.ParsedAuthUri;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import res.IdRes;
import res.LayoutRes;

/**
 * Activity which launches the OAuth authorization page and handles the redirect URI.
 * <p>
 * It is started with Intent.FLAG_ACTIVITY_NEW_TASK. While the flow is active the calling task
 * is excluded from the recent apps list; it is restored and moved to front when the flow finishes.
 */
public final class OAuthActivity extends Activity {
	/**
	 * Property descriptors passed to the two ServiceProperty delegates: index 0 when resolving the
	 * auth service, index 1 when resolving the web launcher.
	 */
	public static final KProperty<Object>[] authDelegates = new KProperty[] {
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OAuthActivity.class), "authManager", "getAuthManager()Lcom/zalsavel/android/auth/AuthManager;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OAuthActivity.class), "authWebLauncher", "getAuthWebLauncher()Lcom/zalsavel/android/auth/AuthWebLauncher;")),
		};

  private final ServiceProperty authManagerDelegate;
  private final ServiceProperty authWebLauncherDelegate;

	public static final OAuthActivity.Companion Companion = new OAuthActivity.Companion((DefaultConstructorMarker)null);

	/**
	 * Set by any activity result, which onResume reads as the user having come back from the
	 * launched page.
	 */
	private boolean returnedFromCustomTab;
	/**
	 * Null until the page is launched, and null again after onNewIntent brings auth extras;
	 * otherwise it holds the launcher's Boolean, and onResume reads null as "page still has to be
	 * opened".
	 */
	private Boolean didLaunchInCustomTab;

  private ActivityManager getActivityManager() {
    Object systemService = this.getSystemService(ACTIVITY_SERVICE);

    // Yields null when the service is not an ActivityManager, so callers skip all task handling.
    return systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
  }

  // Finds the app task whose id matches the calling task id passed in the intent.
  private ActivityManager.AppTask findAppTask() {
    ActivityManager activityManager = this.getActivityManager();
    ActivityManager.AppTask appTask = null;
    if (activityManager != null) {
      Iterable appTasks = activityManager.getAppTasks();
      if( appTasks != null ) {
        Iterator iterator = appTasks.iterator();
        while (iterator.hasNext()) {
          Object element = iterator.next();
          ActivityManager.AppTask it = (ActivityManager.AppTask) element;
          // API 29 and later read TaskInfo.taskId; earlier versions read the id field.
          int taskId = Build.VERSION.SDK_INT >= 29 ? it.getTaskInfo().taskId : it.getTaskInfo().id;
          Integer callingTaskId = getCallingTaskId();
          // The first matching task wins; if none matches, null is returned and both callers do
          // nothing.
          if ((callingTaskId != null && taskId == callingTaskId)) {
            appTask = (ActivityManager.AppTask) element;
            break;
          }
        }
      }
    }

    return appTask;
  }

  private Integer getCallingTaskId() {
    Intent intent = getIntent();

    // A missing extra reads as Integer.MIN_VALUE; null comes back only when there is no intent at
    // all.
    return intent == null ? null : intent.getIntExtra("INTENT_KEY_CALLING_TASK_ID", Integer.MIN_VALUE);
  }

	/**
	 * Touches only the calling task: it makes that task visible in recents again and moves it to
	 * the front, without finishing this activity.
	 */
	private void finishAndRemoveTaskFromRecents() {
    ActivityManager.AppTask appTask = this.findAppTask();
		if (appTask != null) {
      appTask.setExcludeFromRecents(false);
      appTask.moveToFront();
		}
	}

	private void excludeFromRecents() {
    ActivityManager.AppTask appTask = this.findAppTask();
		if (appTask != null) {
      appTask.setExcludeFromRecents(true);
		}
	}

  private AuthService getAuthManager2() {
    return (AuthService)authManagerDelegate.getValue(this, authDelegates[0]);
  }

  private WebLauncher getAuthWebLauncher2() {
    return (WebLauncher)authWebLauncherDelegate.getValue(this, authDelegates[1]);
  }

  public final void finishAuth() {
		// Removes this activity's own task, which exists because the intent carries
		// FLAG_ACTIVITY_NEW_TASK, then brings the calling task back.
		this.finishAndRemoveTask();
		this.finishAndRemoveTaskFromRecents();
	}

	private final boolean hasAuthIntentExtras() {
		return this.getIntent().hasExtra("INTENT_KEY_AUTH_URI") && this.getIntent().hasExtra("INTENT_KEY_TOOLBAR_COLOR");
	}

	private final void handleAuthUri(Uri uri) {
		// The calling task is restored to recents and to the front before the redirect is
		// processed.
		this.finishAndRemoveTaskFromRecents();
    this.setContentView(LayoutRes.activity_oauth);
    this.findViewById(IdRes.progress).setVisibility(View.VISIBLE);
		// If parse rejects the URI it returns null, and the flow ends right away without calling
		// the auth service.
		ParsedAuthUri parsed = OAuthServiceImp.parse(uri);
		if (parsed != null) {
      getAuthManager2().authorize(parsed)
        .subscribe(it -> {
          finishAuth();

          return Unit.INSTANCE;
        });
		} else {
			this.finishAuth();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, whatever its request code, counts as the return from the launched page, so
		// the next onResume cancels unless a redirect has arrived.
		this.returnedFromCustomTab = true;
	}

	@Override
	public void onBackPressed() {
		// Back ends the flow without cancelling the auth task; only onResume and a failed launch
		// call cancelTask.
		this.finishAuth();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			this.returnedFromCustomTab = savedInstanceState.getBoolean("STATE_RETURNED_FROM_CUSTOM_TAB", false);
			// A missing key reads as false, so an instance saved while didLaunchInCustomTab was
			// null comes back with false rather than null.
			this.didLaunchInCustomTab = savedInstanceState.getBoolean("STATE_DID_LAUNCH_IN_CUSTOM_TAB", false);
		}

		// The calling task stays hidden from recents while the flow runs; finishAuth undoes this.
		this.excludeFromRecents();
		Uri uri = this.getIntent() == null ? null : this.getIntent().getData();
		// A redirect delivered to a fresh instance is handled at once; with neither a redirect nor
		// the auth extras there is nothing to start.
		if (uri != null) {
			this.handleAuthUri(uri);
		} else if (!this.hasAuthIntentExtras()) {
			this.finishAuth();
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent == null ? null : intent.getData();
		if (uri != null) {
			// Storing the redirect on the current intent makes getData() non-null, so the next
			// onResume does not take the cancel branch.
			this.getIntent().setData(uri);
			this.handleAuthUri(uri);
		} else if (this.hasAuthIntentExtras()) {
			// A new start request with extras clears the launch result so the next onResume opens
			// the authorization page again.
			this.didLaunchInCustomTab = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Either launch the authorization page, or cancel when the user came back without a redirect.
		if ((this.didLaunchInCustomTab != null || !this.hasAuthIntentExtras()) && (this.returnedFromCustomTab || Intrinsics.areEqual(this.didLaunchInCustomTab, false)) && this.getIntent().getData() == null) {
			String taskId = this.getIntent().getStringExtra("INTENT_KEY_AUTH_TASK_ID");
			if (taskId != null) {
        this.getAuthManager2().cancelTask(taskId);
			}

			this.finishAuth();
		} else if (this.didLaunchInCustomTab == null && this.hasAuthIntentExtras()) {
			Uri authUri = getIntent().getParcelableExtra("INTENT_KEY_AUTH_URI");

			// A missing extra gives null, which also fails this check, so both a wrong type and an
			// absent URI throw.
			if (!(authUri instanceof Uri)) {
				throw new IllegalArgumentException(
          StringsKt.trimIndent(
            "\n                    Unexpected type for intent extra " + "INTENT_KEY_AUTH_URI, expected " + Uri.class.getName() + "\"\n                "
          )
        );
			}

			// Black is only a fallback; hasAuthIntentExtras has already confirmed the color extra
			// exists.
			int toolbarColor = getIntent().getIntExtra("INTENT_KEY_TOOLBAR_COLOR", Color.BLACK);
      Result<Boolean, Throwable> value = getAuthWebLauncher2().launch(this, authUri, toolbarColor);

      if( value instanceof Success ) {
        // This Boolean sets the later cancel rule: true waits for an activity result, false
        // cancels on the next resume without a redirect.
        didLaunchInCustomTab = ((Boolean) ((Success) value).getValue()).booleanValue();
      }

      if (value instanceof Failure) {
        Throwable e = (Throwable)((Failure) value).getError();

        // If the launch fails, the auth task is cancelled and the flow ends.
        String authTaskId = this.getIntent().getStringExtra("INTENT_KEY_AUTH_TASK_ID");
        if (authTaskId != null) {
          this.getAuthManager2().cancelTask(authTaskId);
        }
        this.finishAuth();
      }
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Intrinsics.checkNotNullParameter(outState, "outState");
		outState.putBoolean("STATE_RETURNED_FROM_CUSTOM_TAB", this.returnedFromCustomTab);
		Boolean value = this.didLaunchInCustomTab;
		if (value != null) {
			outState.putBoolean("STATE_DID_LAUNCH_IN_CUSTOM_TAB", value);
		}

		super.onSaveInstanceState(outState);
	}

	{
    // Each delegate is resolved through ServiceProperty.getValue with its matching descriptor from
    // authDelegates.
    this.authManagerDelegate = new ServiceProperty(AuthService.class);
    this.authWebLauncherDelegate = new ServiceProperty(WebLauncher.class);
	}

	public static final class Companion {
		public final Intent createIntent(Activity activity, Uri uri, int toolbarColor, String authTaskId) {
			Intrinsics.checkNotNullParameter(activity, "activity");
			Intrinsics.checkNotNullParameter(uri, "uri");
			Intrinsics.checkNotNullParameter(authTaskId, "authTaskId");
			// Uses the activity's own task as the calling task, the one finishAuth later brings
			// back.
			return this.createIntentWithTaskId(activity, uri, toolbarColor, authTaskId, activity.getTaskId());
		}

		public final Intent createIntentWithTaskId(Context context, Uri uri, int toolbarColor, String authTaskId, int taskId) {
			Intrinsics.checkNotNullParameter(context, "context");
			Intrinsics.checkNotNullParameter(uri, "uri");
			Intrinsics.checkNotNullParameter(authTaskId, "authTaskId");
			// Sets all four extras the activity reads; hasAuthIntentExtras checks only the URI and
			// the toolbar color.
			Intent intent = (new Intent(context, OAuthActivity.class))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("INTENT_KEY_CALLING_TASK_ID", taskId)
				.putExtra("INTENT_KEY_AUTH_TASK_ID", authTaskId)
				.putExtra("INTENT_KEY_AUTH_URI", uri).putExtra("INTENT_KEY_TOOLBAR_COLOR", toolbarColor);
			Intrinsics.checkNotNullExpressionValue(intent, "Intent(context, OAuthActivity::class.java)\n                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)\n                .putExtra(INTENT_KEY_CALLING_TASK_ID, taskId)\n                .putExtra(INTENT_KEY_AUTH_TASK_ID, authTaskId)\n                .putExtra(INTENT_KEY_AUTH_URI, uri)\n                .putExtra(INTENT_KEY_TOOLBAR_COLOR, toolbarColor)");
			return intent;
		}

		private Companion() { }

		public Companion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
