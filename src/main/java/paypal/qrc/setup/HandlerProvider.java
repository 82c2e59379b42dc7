/*
 * Returns the Connector created once during installation on every resolution, so all callers get
 * that same object.
 */
package paypal.qrc.setup;

import device.Connector;

import inject.Arguments;
import inject.Scope;

import kotlin.jvm.internal.Lambda;

public final class HandlerProvider extends Lambda<Connector> implements kotlin.jvm.functions.Function2<Scope, Arguments, Connector> {

    public final Connector connector;

    public HandlerProvider(Connector connector) {
        super(2);
        this.connector = connector;
    }

    @Override
    public final Connector invoke(Scope scope, Arguments it) {
        return this.connector;
    }
}
