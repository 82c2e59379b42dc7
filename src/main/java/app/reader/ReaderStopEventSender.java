/*
 * Tracking callback that ReaderDetailsFragment uses as its onReaderShown listener, run right after
 * the forget dialog is shown. invoke casts its argument and calls sendEvent, which passes the
 * event to the SDK's event sink. invoke returns Unit for every call that does not throw.
 */
package app.reader;

import app.login.SdkContext;
import payment.tracking.Tracker;
import printer.link.ConnectionState;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Stateless singleton that tracks ForgetPopupViewed for the given reader. The argument must be a
 * ConnectionState.
 */
public final class ReaderStopEventSender extends Lambda implements Function1 {

    public static final ReaderStopEventSender INSTANCE;

    static {
        INSTANCE = new ReaderStopEventSender();
    }

    public ReaderStopEventSender() {
        super(1);
    }

    public final void sendEvent(final ConnectionState it) {
        final Tracker.Event.ForgetPopupViewed event = new Tracker.Event.ForgetPopupViewed(it);
        SdkContext.Companion.getSdk().getEventSink().track(event);
    }

    @Override
    public Object invoke(Object it) {
        sendEvent((ConnectionState) it);
        return Unit.INSTANCE;
    }
}
