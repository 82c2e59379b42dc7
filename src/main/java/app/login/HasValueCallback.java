/*
 * Turns a token callback into a yes/no callback: checkSession hands it to getAccessToken, and it
 * reports true when a token string arrives and false when the token is null.
 */
package app.login;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class HasValueCallback extends Lambda implements Function1 {
    private final Function1<Boolean, Unit> callback;

    public HasValueCallback(Function1<? super Boolean, Unit> callback) {
        super(1);
        this.callback = (Function1<Boolean, Unit>) callback;
    }

    @Override
    public Object invoke(Object token) {
        this.invoke((String) token);
        return Unit.INSTANCE;
    }

    public void invoke(String token) {
        this.callback.invoke(token != null);
    }
}
