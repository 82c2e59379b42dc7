/*
 * Wraps the caller's callback for a payment login started by LoginPresenter.launchPaymentLogin.
 * Each result goes to the callback first, when one was given, and a Success then makes the
 * presenter's analytics record showLoading; a failure reaches only the callback.
 */
package app.login;

import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import app.auth.model.AuthData;

/**
 * Result wrapper for launchPaymentLogin. It hands the result to callback, then records loading in
 * analytics.
 */
public final class AuthResultForwarder extends Lambda implements Function1 {
    private final Function1<Result<AuthData, ? extends Throwable>, Unit> callback;
    private final LoginPresenter presenter;

    public AuthResultForwarder(Function1<? super Result<AuthData, ? extends Throwable>, Unit> callback, LoginPresenter presenter) {
        super(1);
        this.callback = (Function1<Result<AuthData, ? extends Throwable>, Unit>) callback;
        this.presenter = presenter;
    }

    @Override
    public Object invoke(Object result) {
        // Bridge for untyped Function1 callers: a non-Result argument throws ClassCastException
        // here, and Unit is returned because Function1 must return a value.
        this.invoke((Result) result);
        return Unit.INSTANCE;
    }

    public void invoke(Result<AuthData, ? extends Throwable> result) {
        // A null callback is allowed, and analytics still records a Success.
        if (this.callback != null) {
            this.callback.invoke(result);
        }

        if (result instanceof Success) {
            final Object value = ((Success) result).getValue();
            LoginPresenter.getAnalytics(this.presenter).showLoading();
        }

    }
}
