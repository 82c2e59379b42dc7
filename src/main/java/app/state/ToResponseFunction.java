/*
 * Last stage of the reader thread's pipeline: a stateless singleton that wraps each processed
 * container in an Action.Response, which runReader then applies to the connection state.
 */
package app.state;

import app.state.ReaderV1Transport.Action;
import emv.apdu.Container;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ToResponseFunction extends Lambda<Action.Response> implements Function1<Container, Action.Response> {
    public static final ToResponseFunction INSTANCE = new ToResponseFunction();

    public ToResponseFunction() {
        super(1);
    }

    @Override
    public final Action.Response invoke(Container container) {
        return new Action.Response(container);
    }

}
