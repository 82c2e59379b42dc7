/*
 * Last stage of the reader loop's sequence: it wraps each processed container in a ResponseAction
 * so the worker thread can dispatch it. The single shared instance holds no state.
 */
package app.card.session;

import app.card.session.ReaderTouchV1Transport.ReaderAction.ResponseAction;
import emv.apdu.Container;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class WrapResponseFunction extends Lambda<ResponseAction> implements Function1<Container, ResponseAction> {
    public static final WrapResponseFunction INSTANCE = new WrapResponseFunction();

    public WrapResponseFunction() {
        super(1);
    }

    @Override
    public final ResponseAction invoke(Container it) {
        return new ResponseAction(it);
    }
}
