/*
 * Keeps one ReaderTimeout per reader tag. onCompleted creates and subscribes it, and onStatus
 * removes and unsubscribes it; the map is guarded by the registry's lock. Each ReaderTimeout
 * watches its reader's state on the shared scheduler. A ProcessorEvent schedules a Ping two
 * seconds later. Connected or Closed cancels any pending ping. An ApplicationSelectCommand sends a
 * ReferencedEvent carrying the translated card-read text. Registering a tag twice without onStatus
 * in between throws AssertionError.
 */
package app.payment;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.state2.ValueListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import threads.Scheduler;

/**
 * Listens to the state of registered readers and sends them delayed pings while they process
 */
public final class ReaderTimeoutRegistry implements ReaderCallback {

    private final Translator context;
    private final Scheduler scheduler;
    private final Map<String, ReaderTimeout> timeouts;

    public ReaderTimeoutRegistry(Translator context, Scheduler scheduler) {
        this.context = context;
        this.scheduler = scheduler;
        timeouts = new LinkedHashMap<>();
    }

    @Override
    public void onStatus(String tag) {
        final ReaderTimeout handler;
        synchronized (this) {
            // Only the map change is locked; unsubscribing, which also cancels the pending ping,
            // runs outside the lock.
            handler = timeouts.remove(tag);
        }
        // Unknown or already-removed tags are ignored.
        if (null != handler) handler.unsubscribe();
    }

    @Override
    public void onCompleted(String tag, MirivoModel model, StatefulReader commandSink) {
        final ReaderTimeout handler;
        synchronized (this) {
            // Thrown before put, so the first handler for the tag stays in place.
            if (timeouts.containsKey(tag))
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            handler = new ReaderTimeout(tag, commandSink, context, scheduler);
            timeouts.put(tag, handler);
        }
        // Subscribed only after the handler is stored and the lock is released.
        handler.subscribe();
    }

    public static final class ReaderTimeout {

        private final StatefulReader commandSink;
        private final Translator context;
        private final Scheduler scheduler;
        private final String pingTag;
        private final ValueListener<ReaderState> subscriber;

        public ReaderTimeout(String tag, StatefulReader commandSink, Translator context, Scheduler scheduler) {
            this.commandSink = commandSink;
            this.context = context;
            this.scheduler = scheduler;
            // Built from the reader tag, so postDelayed and cancel address only this reader's
            // pending ping. For example, tag "A" gives "payment_canceled_message_A".
            this.pingTag = "payment_canceled_message_" + tag;

            this.subscriber = new ValueListener<ReaderState>() {
                @Override
                public void onChanged(ReaderState state) {
                    // Checks run in this order, so a state matching more than one type takes the
                    // first branch; other states are ignored.
                    if (state instanceof ReaderState.Connected || state instanceof ReaderState.Closed) cancelPing();
                    else if (state instanceof ReaderStates.ApplicationSelectCommand) onCardRead((ReaderStates.ApplicationSelectCommand) state);
                    else if (state instanceof ProcessorEvent) onTimeout((ProcessorEvent) state);
                }

            };
        }

        public void subscribe() {
            commandSink.getState().subscribe(subscriber, scheduler);
        }

        /**
         * Removing the observer stops new pings from being scheduled, and the cancel that follows
         * drops one still waiting.
         */
        public void unsubscribe() {
            commandSink.getState().removeObserver(subscriber);
            cancelPing();
        }

        private void onCardRead(ReaderStates.ApplicationSelectCommand event) {
            final String message = context.getString(Translator.TranslationScope.Account, MessageKeys.cardReadMessage);
            // The translated text travels as the event's label, alongside the reference id of the
            // command that triggered it.
            commandSink.dispatch(new PaymentEvent.ReferencedEvent(event.getReference().getId(), message));
        }

        private void cancelPing() {
            scheduler.cancel(pingTag);
        }

        // The delayed ping is cancelled once the reader reports Connected or Closed
        private void onTimeout(ProcessorEvent event) {
            // Zero-arity Kotlin function (hence super(0)) that the scheduler runs when the delay
            // expires; invoke always returns Unit.
            class TimeoutAction extends Lambda implements Function0 {

                public TimeoutAction() {
                    super(0);
                }

                public Object invoke() {
                    sendPing();
                    return Unit.INSTANCE;
                }

                void sendPing() {
                    // Reads the reference id from the captured event when the ping fires, so it
                    // names the transaction that started the wait.
                    commandSink.dispatch(new ReaderEvent.Ping(event.getReference().getId()));
                }
            }

            TimeoutAction action = new TimeoutAction();
            // Posted under pingTag, so a later Connected or Closed, or unsubscribe, can cancel it
            // within the two seconds.
            scheduler.postDelayed(pingTag, 2L, TimeUnit.SECONDS, action);
        }
    }
}
