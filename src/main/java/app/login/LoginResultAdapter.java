/*
 * Bound reference to LoginPresenter.onLoginResult, used by LaunchPaymentTask as its login
 * callback; every result is passed to the presenter given as receiver.
 */
package app.login;

import com.zalsavel.android.core.data.result.Result;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReference;

import kotlin.Unit;

import app.auth.model.AuthData;

public final class LoginResultAdapter extends FunctionReference implements Function1 {
    public LoginResultAdapter(Object receiver) {
        // The name and signature strings describe the referenced method to Kotlin's reflection
        // support; invoke does not read them.
        super(1, receiver, LoginPresenter.class, "onLoginResult", "onLoginResult(Lcom/zalsavel/android/core/data/result/Result;)V", 0);
    }

    @Override
    public Object invoke(Object result) {
        this.invoke((Result) result);
        return Unit.INSTANCE;
    }

    public void invoke(Result<AuthData, ? extends Throwable> result) {
        // A receiver that is not a LoginPresenter throws ClassCastException here.
        LoginPresenter.handleLoginResult((LoginPresenter) this.receiver, result);
    }
}
