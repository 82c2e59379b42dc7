package paypal.qrc.setup;

import inject.Arguments;
import inject.Scope;

import app.refund.RefundFlagStore;

import sb.p_2;

public final class ServiceFactory extends p_2<RefundFlagStore> implements rb.p_2<Scope, Arguments, RefundFlagStore> {
    public static final ServiceFactory INSTANCE = new ServiceFactory();

    public ServiceFactory() {
        super(2);
    }

    /**
     * Returns a new store on every call, so resolutions never share flags.
     */
    @Override
    public final RefundFlagStore n(Scope scope, Arguments it) {
        return new RefundFlagStore();
    }

}
