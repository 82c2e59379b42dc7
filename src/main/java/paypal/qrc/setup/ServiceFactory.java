/*
 * Binding for RefundFlagStore that ignores scope and arguments and constructs a new store on every
 * invoke; whether callers share one depends on the registry's single binding.
 */
package paypal.qrc.setup;

import inject.Arguments;
import inject.Scope;

import app.refund.RefundFlagStore;

import kotlin.jvm.internal.Lambda;

public final class ServiceFactory extends Lambda<RefundFlagStore> implements kotlin.jvm.functions.Function2<Scope, Arguments, RefundFlagStore> {
    public static final ServiceFactory INSTANCE = new ServiceFactory();

    public ServiceFactory() {
        super(2);
    }

    @Override
    public final RefundFlagStore invoke(Scope scope, Arguments it) {
        return new RefundFlagStore();
    }

}
