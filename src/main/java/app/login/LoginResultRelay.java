/*
 * Bound reference to LoginPresenter.onLoginResult, created by requestPermissions as its payment
 * login callback; it passes each result to the receiving presenter and reports nothing back to the
 * caller.
 */
package app.login;

import com.zalsavel.android.core.data.result.Result;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReference;

import kotlin.Unit;

import app.auth.model.AuthData;

public final class LoginResultRelay extends FunctionReference implements Function1 {
    public LoginResultRelay(Object receiver) {
        // The arity, owner class, method name and JVM signature identify the target for Kotlin
        // reflection; invoke calls the static accessor instead.
        super(1, receiver, LoginPresenter.class, "onLoginResult", "onLoginResult(Lcom/zalsavel/android/core/data/result/Result;)V", 0);
    }

    @Override
    public Object invoke(Object result) {
        this.invoke((Result) result);
        return Unit.INSTANCE;
    }

    public void invoke(Result<AuthData, ? extends Throwable> result) {
        // Casting the receiver fails with ClassCastException unless it is a LoginPresenter.
        LoginPresenter.handleLoginResult((LoginPresenter) this.receiver, result);
    }
}
