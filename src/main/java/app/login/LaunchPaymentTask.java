/*
 * Deferred job that onRequestResult posts to the dispatcher. When it runs, it starts a payment
 * login for the stored activity and sends the result to the presenter's onLoginResult through
 * LoginResultAdapter.
 */
package app.login;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class LaunchPaymentTask extends Lambda implements Function0 {
    private final Activity activity;
    private final Integer requestCode;
    private final LoginPresenter presenter;

    public LaunchPaymentTask(Integer requestCode, LoginPresenter presenter, Activity activity) {
        super(0);
        this.requestCode = requestCode;
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        this.run();
        return Unit.INSTANCE;
    }

    public final void run() {
        Integer requested = this.requestCode;
        // A null requestCode falls back to the theme value from getBackgroundColor, which is -1
        // when the theme cannot be read; a given requestCode of 7 is used as is.
        int code = (requested == null ? LoginPresenter.getBackgroundColor(this.presenter, this.activity) : requested);

        LoginPresenter.startPaymentLogin(this.presenter, this.activity, code, new LoginResultAdapter(this.presenter));
    }
}
