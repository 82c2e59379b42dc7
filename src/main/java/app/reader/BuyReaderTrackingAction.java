/*
 * Reports a buy-reader click. Each invoke fetches the event sink from the SDK context, tracks the
 * BuyReaderClicked event and returns Unit. The single stateless INSTANCE is the reader list
 * fragment's default follow-up action.
 */
package app.reader;

import app.login.SdkContext;

import kotlin.Unit;

import payment.tracking.Tracker;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class BuyReaderTrackingAction extends Lambda implements Function0 {
    public static final BuyReaderTrackingAction INSTANCE = new BuyReaderTrackingAction();

    public BuyReaderTrackingAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        trackBuyReader();
        return Unit.INSTANCE;
    }

    public final void trackBuyReader() {
        Tracker.Event.BuyReaderClicked event = Tracker.Event.BuyReaderClicked.instance;
        Tracker tracker = SdkContext.Companion
                .getSdk()
                .getEventSink();
        tracker.track(event);
    }
}
