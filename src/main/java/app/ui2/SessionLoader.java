/*
 * A deferred lookup of the ReadMoreSource registered under the given tag. Every invoke queries the
 * Registry again and forwards the parameters supplier, which PaymentViewModel leaves null.
 */
package app.ui2;

import di.Registry;
import di.Key;
import app.help.ReadMoreSource;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionLoader extends Lambda<Object> implements Function0<Object> {
    public final Registry container;
    public final String tag;
    public final Function0 parameters;

    public SessionLoader(Registry container, String tag, Function0<? extends Object> function0) {
        super(0);
        this.container = container;
        this.tag = tag;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        return container.resolve(new Key<>(ReadMoreSource.class, tag), parameters);
    }
}
