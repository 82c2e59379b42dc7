/*
 * Storage-error callback for AuthManager's uuid backfill: it logs the failure, then starts an
 * asynchronous logout whose result a no-op callback discards.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RetrofitFailureHandler extends Lambda implements Function1 {
    public final AuthManager authManager;

    public RetrofitFailureHandler(AuthManager authManager) {
        super(1);
        this.authManager = authManager;
    }

    public final void invoke(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "it");
        this.authManager.logError("Failed to retrofit canonical user uuid, logging out", error);
        this.authManager.logout(AuthClient.DefaultImpls.NoOpResultCallback.INSTANCE);
    }

    @Override
    public Object invoke(Object error) {
        invoke((Throwable) error);
        return Unit.INSTANCE;
    }
}
