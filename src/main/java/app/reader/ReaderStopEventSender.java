package app.reader;

import app.login.SdkContext;
import payment.tracking.Tracker;
import readers.CardReaderState;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Stateless singleton that tracks ForgetPopupViewed for the given reader. The argument must be a
 * CardReaderState.
 */
public final class ReaderStopEventSender extends Lambda implements Function1 {

    public static final ReaderStopEventSender INSTANCE;

    static {
        INSTANCE = new ReaderStopEventSender();
    }

    public ReaderStopEventSender() {
        super(1);
    }

    public final void sendEvent(final CardReaderState it) {
        final Tracker.Event.ForgetPopupViewed event = new Tracker.Event.ForgetPopupViewed(it);
        SdkContext.accessor.getStorage().getEventSink().track(event);
    }

    @Override
    public Object g(Object it) {
        sendEvent((CardReaderState) it);
        return Unit.INSTANCE;
    }
}
