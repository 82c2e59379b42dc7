/*
 * Second step of loginWithProvider for a user who was not logged in: it receives the payment login
 * result and either chains into a provider verify or reports the failure. On Success it calls
 * launchVerify with the stored activity, provider, request code and callback, so the callback gets
 * the verify result rather than the login result. On Failure the callback gets the login failure
 * directly.
 */
package app.login;

import android.app.Activity;

import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import app.auth.model.AuthData;

import net.ixrino.TransactionType;

public final class LoginResultHandler extends Lambda implements Function1 {
    private final Activity activity;
    private final Function1<Result<AuthData, ? extends Throwable>, Unit> callback;
    private final int requestCode;
    private final LoginPresenter presenter;
    private final TransactionType provider;

    public LoginResultHandler(LoginPresenter presenter, Activity activity, TransactionType provider, int requestCode, Function1<? super Result<AuthData, ? extends Throwable>, Unit> callback) {
        super(1);
        this.presenter = presenter;
        this.activity = activity;
        this.provider = provider;
        this.requestCode = requestCode;
        this.callback = (Function1<Result<AuthData, ? extends Throwable>, Unit>) callback;
    }

    @Override
    public Object invoke(Object result) {
        this.invoke((Result) result);
        return Unit.INSTANCE;
    }

    public void invoke(Result<AuthData, ?> result) {

        if (result instanceof Success) {
            // Runs even when callback is null, since LoginResultForwarder accepts a null callback.
            LoginPresenter.startVerify(this.presenter, this.activity, this.provider, this.requestCode, this.callback);
        }

        if (this.callback != null) {
            if (result instanceof Failure) {
               final Function1 target = this.callback;
               ((Function1) target).invoke(result);

            }
        }

    }
}
