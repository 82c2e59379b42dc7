/*
 * Opens auth pages in a browser, preferring a Custom Tab and falling back to a plain VIEW intent.
 * Construction warms up the browser by binding its Custom Tabs service, then unbinds once the
 * warmup has been requested; clientRef holds that connection weakly and is cleared on disconnect.
 * launch reports true when a Custom Tab was used, false when the plain browser was opened, and a
 * failure only when both attempts throw. launchOAuth instead starts OAuthActivity with the URI,
 * color and task id.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.zalsavel.android.auth.OAuthActivity;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.ResultKt;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import logging.LauncherLogger;
import logging.LogMessage;
import logging.Logger;

public final class CustomTabsWebLauncher implements WebLauncher, LauncherLogger {
    public static final Companion Companion = new Companion(null);
    private final Context context;
    /**
     * Weak, so this launcher does not keep the service connection alive; warmUp sets it and a
     * disconnect clears it.
     */
    private WeakReference<CustomTabsServiceConnection> clientRef;
    /**
     * Evaluated on each warmUp and launchCustomTab call rather than cached, so a browser installed
     * or removed in the meantime is picked up.
     */
    private final Function0<Boolean> isCustomTabsSupported;
    private final Logger logger;
    private final String tag;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public CustomTabsWebLauncher(Logger logger, Context context, Function0<Boolean> isCustomTabsSupported) {
        Intrinsics.checkNotNullParameter(logger, "logger");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(isCustomTabsSupported, "isCustomTabsSupported");
        this.logger = logger;
        this.context = context;
        this.isCustomTabsSupported = isCustomTabsSupported;
        // Tag that LauncherLogger attaches when this launcher logs.
        this.tag = "AuthWebLauncherImpl";
        // Once the browser is warmed up, the service connection is released again
        warmUp(new Function1<CustomTabsClient, Unit>() {
            // Runs after warmup has been requested; clientRef then holds the connection just
            // bound, which is unbound with any error ignored.
            public final void onWarmedUp(CustomTabsClient client) {
                WeakReference<CustomTabsServiceConnection> connectionRef = getClientRef();
                if (connectionRef != null) {
                    CustomTabsServiceConnection connection = connectionRef.get();
                    if (connection != null) {
                        unbindQuietly(connection);
                    }
                }
            }

            @Override
            public Unit invoke(CustomTabsClient client) {
                onWarmedUp(client);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Bit value 4 in the mask replaces the passed support check with one built here from the
     * context.
     */
    public CustomTabsWebLauncher(Logger logger, Context context, Function0 isCustomTabsSupported, int mask, DefaultConstructorMarker marker) {
        this(logger, context, (mask & 4) != 0 ? new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return Boolean.valueOf(isChromeInstalled());
            }

            public final boolean isChromeInstalled() {
                // Asks the package manager for a Custom Tabs service in the fixed browser package;
                // a non-empty result counts as supported.
                Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
                intent.setPackage("com.android.chrome");
                try {
                    List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
                    Intrinsics.checkNotNullExpressionValue(services, "context.packageManager.queryIntentServices(serviceIntent, 0)");
                    return !services.isEmpty();
                } catch (Exception e) {
                    return false;
                }
            }
        } : isCustomTabsSupported);
    }

    @Override // app.common.LauncherLogger
    public Logger getLogger() {
        return this.logger;
    }

    public final WeakReference<CustomTabsServiceConnection> getClientRef() {
        return this.clientRef;
    }

    @Override // app.common.LauncherLogger
    public String getTag() {
        return this.tag;
    }

    public void log(String message) {
        LauncherLogger.DefaultImpls.log(this, message);
    }

    public final void setClientRef(WeakReference<CustomTabsServiceConnection> clientRef) {
        this.clientRef = clientRef;
    }

    @Override // app.core.WebLauncher
    public void launchOAuth(Activity activity, Uri uri, String taskId, int color) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(taskId, "taskId");
        // Unlike launch, this always hands the URI to OAuthActivity and returns nothing, so any
        // startActivity error reaches the caller.
        activity.startActivity(OAuthActivity.Companion.createIntent(activity, uri, color, taskId));
    }

    @Override // app.core.WebLauncher
    public Result<Boolean, Throwable> launch(Activity activity, Uri uri, int color) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(uri, "uri");
        try {
            // An exception from logging or from opening the Custom Tab leads to the plain browser
            // fallback.
            log(LogMessage.of("Launching browser with URI " + uri));
            return launchCustomTab(activity, uri, color);
        } catch (Exception e) {
            try {
                openInBrowser(activity, uri);
                // false tells the caller that the plain browser opened, not a Custom Tab.
                return ResultKt.asSuccess(false);
            } catch (Exception browserError) {
                return ResultKt.asFailure(browserError);
            }
        }
    }

    public final void warmUp(Function1<? super CustomTabsClient, Unit> onWarmedUp) {
        Intrinsics.checkNotNullParameter(onWarmedUp, "onWarmedUp");
        // Does nothing when the support check is false, so clientRef keeps its previous value.
        if (this.isCustomTabsSupported.invoke().booleanValue()) {
            WeakReference<CustomTabsServiceConnection> connectionRef = new WeakReference<>(new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                    Intrinsics.checkNotNullParameter(name, "name");
                    Intrinsics.checkNotNullParameter(client, "client");
                    // The warmup is requested before the callback runs, so the callback's unbind
                    // follows the request.
                    client.warmup(0L);
                    onWarmedUp.invoke(client);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Intrinsics.checkNotNullParameter(name, "name");
                    // On disconnect the reference is cleared and then dropped, so a later
                    // onWarmedUp finds nothing to unbind.
                    WeakReference<CustomTabsServiceConnection> clientRef = getClientRef();
                    if (clientRef != null) {
                        clientRef.clear();
                    }
                    setClientRef(null);
                }
            });
            setClientRef(connectionRef);
            // The connection is read back from the weak reference; if it has already been
            // collected, nothing is bound.
            CustomTabsServiceConnection connection = connectionRef.get();
            if (connection != null) {
                CustomTabsClient.bindCustomTabsService(this.context, "com.android.chrome", connection);
            }
        }
    }

    public final Result<Boolean, Throwable> launchCustomTab(Activity activity, Uri uri, int color) {
        boolean usedCustomTab;
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(uri, "uri");
        if (this.isCustomTabsSupported.invoke().booleanValue()) {
            // The toolbar takes the caller's color, and the URI is set as the intent data.
            CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder().setToolbarColor(color).build();
            tabsIntent.intent.setData(uri);
            Intent intent = tabsIntent.intent;
            Intrinsics.checkNotNullExpressionValue(intent, "Builder()\n                .setToolbarColor(color)\n                .build()\n                .apply { intent.data = uri }\n                .intent");
            // Started for a result, so the outcome returns to the calling activity under request
            // code 1.
            activity.startActivityForResult(intent, 1);
            usedCustomTab = true;
        } else {
            // Without support, the plain browser opens directly and the result reports false.
            openInBrowser(activity, uri);
            usedCustomTab = false;
        }
        return ResultKt.asSuccess(Boolean.valueOf(usedCustomTab));
    }

    /**
     * Swallows any unbind error, such as one raised for a connection that is no longer bound.
     */
    private final void unbindQuietly(ServiceConnection serviceConnection) {
        try {
            this.context.unbindService(serviceConnection);
        } catch (Exception e) {
        }
    }

    private final void openInBrowser(Activity activity, Uri uri) {
        // A generic VIEW intent, so any app that handles the URI may open it.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
