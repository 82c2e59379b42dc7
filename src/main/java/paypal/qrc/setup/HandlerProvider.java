package paypal.qrc.setup;

import device.Connector;

import inject.Arguments;
import inject.Scope;

import sb.p_2;

public final class HandlerProvider extends p_2<Connector> implements rb.p_2<Scope, Arguments, Connector> {

    public final Connector connector;

    public HandlerProvider(Connector connector) {
        super(2);
        this.connector = connector;
    }

    /**
     * Always returns the connector built at install; arguments are ignored.
     */
    @Override
    public final Connector n(Scope scope, Arguments it) {
        return this.connector;
    }
}
