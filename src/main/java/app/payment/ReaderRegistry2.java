/*
 * Keeps one ReaderSession per reader tag. onCompleted creates and subscribes the session, and
 * onStatus removes and unsubscribes it; the map is guarded by the registry's lock. Each session
 * watches its reader's state on the shared scheduler and answers through the same reader. A
 * transaction signal gives Started for chip payments and Finished for other methods. A
 * card-inserted state gives Confirmed with a translated message while the card is present,
 * otherwise Finished. A card-removed state gives Finished unless the card still reports inserted.
 * Registering a tag twice without onStatus in between throws AssertionError.
 */
package app.payment;

import app.cardreader.CardPresence;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.state2.ValueListener;
import java.util.LinkedHashMap;
import java.util.Map;
import threads.Scheduler;

/**
 * Listens to the state of registered readers and sends the matching transaction events back to them
 */
public final class ReaderRegistry2 implements ReaderCallback {

    private final Translator context;

    private final Scheduler eventBus;

    /**
     * Keyed by reader tag; every read and write happens under the registry's lock.
     */
    private final Map<String, ReaderSession> sessions;

    public ReaderRegistry2(Translator context, Scheduler eventBus) {
        this.context = context;
        this.eventBus = eventBus;
        sessions = new LinkedHashMap<>();
    }

    @Override
    public void onStatus(String tag) {
        final ReaderSession handler;
        synchronized (this) {
            // Only the map change is locked; the observer removal below runs outside the lock.
            handler = sessions.remove(tag);
        }
        // An unknown or already-removed tag is ignored, so repeated onStatus calls are harmless.
        if (null != handler) handler.unsubscribe();
    }

    @Override
    public void onCompleted(String tag, MirivoModel model, StatefulReader commandSink) {
        final ReaderSession handler;
        synchronized (this) {
            // The check runs before put, so on a duplicate the existing session stays registered
            // and subscribed.
            if (sessions.containsKey(tag))
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            handler = new ReaderSession(commandSink, context);
            sessions.put(tag, handler);
        }
        // Subscribes after the lock is released, once the session is already in the map.
        handler.subscribe(eventBus);
    }

    public static final class ReaderSession {

        private final StatefulReader commandSink;
        private final Translator context;
        private final ValueListener<ReaderState> subscriber;

        public ReaderSession(StatefulReader commandSink, Translator context) {
            this.commandSink = commandSink;
            this.context = context;
            this.subscriber = new ValueListener<ReaderState>() {
                @Override
                public void onChanged(ReaderState state) {
                    // Checks run in this order, so a state matching more than one type takes the
                    // first branch. States of any other kind are ignored.
                    if (state instanceof ReaderSignalEvent) onTransactionStarted((ReaderSignalEvent) state);
                    else if (state instanceof CardInsertedEvent) onCardInserted((CardInsertedEvent) state);
                    else if (state instanceof CardRemovedEvent) onCardRemoved((CardRemovedEvent) state);
                }
            };
        }

        private void onTransactionStarted(ReaderSignalEvent event) {
            // ProcessorResult signals are skipped entirely and send nothing back.
            if (event instanceof ProcessorResult) return;
            // Chip gives Started; any other payment method ends the transaction with Finished.
            if (event.getCard().getPaymentMethod() == PaymentMethod.Chip)
                commandSink.dispatch(new TransactionEvent.Started(event.getReference().getId()));
            else
                commandSink.dispatch(new TransactionEvent.Finished(event.getReference().getId()));
        }

        private void onCardInserted(CardInsertedEvent event) {
            // Only a CardInserted presence is confirmed. Any other presence reported in this state
            // finishes the transaction.
            if (event.getStatus().getCardPresence() == CardPresence.CardInserted) {
                // The message is looked up in the Account scope on every such state, not cached.
                final String message = context.getString(Translator.TranslationScope.Account, MessageKeys.cardInsertedMessage);
                commandSink.dispatch(new TransactionEvent.Confirmed(event.getReference().getId(), message));
            } else commandSink.dispatch(new TransactionEvent.Finished(event.getReference().getId()));
        }

        private void onCardRemoved(CardRemovedEvent event) {
            // A removal state that still reports the card inserted is ignored; only a real removal
            // sends Finished.
            if(event.getStatus().getCardPresence() == CardPresence.CardInserted) return;
            commandSink.dispatch(new TransactionEvent.Finished(event.getReference().getId()));
        }

        public void subscribe(Scheduler eventBus) {
            commandSink.getState().subscribe(subscriber, eventBus);
        }

        public void unsubscribe() {
            commandSink.getState().removeObserver(subscriber);
        }
    }
}
