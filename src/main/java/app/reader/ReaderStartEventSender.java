/*
 * Tracking callback that ReaderDetailsFragment uses as its onReaderForgotten listener, run after
 * the user confirms the forget dialog. invoke casts its argument and calls sendEvent, which passes
 * the event to the SDK's event sink. Any argument that is not a ConnectionState fails with
 * ClassCastException.
 */
package app.reader;

import app.login.SdkContext;
import payment.tracking.Tracker;
import printer.link.ConnectionState;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Stateless singleton that tracks ForgetReaderClicked for the given reader. The argument must be a
 * ConnectionState.
 */
public final class ReaderStartEventSender extends Lambda implements Function1 {

    public static final ReaderStartEventSender INSTANCE;

    static {
        INSTANCE = new ReaderStartEventSender();
    }

    public ReaderStartEventSender() {
        super(1);
    }

    public final void sendEvent(final ConnectionState it) {
        final Tracker.Event.ForgetReaderClicked event = new Tracker.Event.ForgetReaderClicked(it);
        SdkContext.Companion.getSdk().getEventSink().track(event);
    }

    @Override
    public Object invoke(Object p) {
        sendEvent((ConnectionState) p);
        return Unit.INSTANCE;
    }
}
