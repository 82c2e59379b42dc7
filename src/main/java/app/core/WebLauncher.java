/*
 * Declares how the auth flow opens web pages: a general launch that returns a Result, and an OAuth
 * launch that carries a task id. The Factory supplies the Custom Tabs implementation.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.zalsavel.android.core.data.result.Result;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

public interface WebLauncher {
    public static final Factory FACTORY = Factory.INSTANCE;

    public static final class Factory {
        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public final WebLauncher create(Context context, Logger logger) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(logger, "logger");
            // Mask 4 marks the support check as omitted, so the launcher builds its own
            // installed-browser check from the context.
            return new CustomTabsWebLauncher(logger, context, null, 4, null);
        }
    }

    Result<Boolean, Throwable> launch(Activity activity, Uri uri, int color);

    void launchOAuth(Activity activity, Uri uri, String taskId, int color);
}
