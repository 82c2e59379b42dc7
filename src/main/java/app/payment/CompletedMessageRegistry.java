/*
 * Sends each registered reader a closing command for a transaction. The command goes out at once
 * in answer to a CardResponse state, or after a delay once a ReaderCompletionEvent state arrives.
 * onCompleted builds a CompletedMessageHandler per reader tag and subscribes it to the reader's
 * state on the shared scheduler. onStatus removes that handler, unsubscribes it and cancels any
 * delayed task. The delayed task is posted under a key derived from the reader tag, so a Connected
 * or Closed state, or stop, can cancel it by that key before it runs.
 */
package app.payment;

import app.payment.ReaderEvent.Ping;
import printer.link.TranslationKeys;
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
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import threads.Scheduler;

public final class CompletedMessageRegistry implements ReaderCallback {
    private final Map<String, CompletedMessageHandler> sessions;
    private final Translator strings;
    private final Scheduler scope;

    public static final class CompletedMessageHandler {
        private final ValueListener<ReaderState> observer;
        /**
         * Holds "completed_message_" plus the reader tag, so tag "r1" gives
         * "completed_message_r1". The same key is used both to post and to cancel the delayed
         * completion.
         */
        private final String completedTag;
        private final StatefulReader reader;
        private final Translator strings;
        private final Scheduler scope;
        private final MirivoModel readerType;

        public CompletedMessageHandler(String str, MirivoModel readerType2, StatefulReader reader2, Translator translator, Scheduler scheduler) {
            this.observer = new ValueListener<ReaderState>() {
                @Override
                public void onChanged(ReaderState readerState) {
                    ReaderState readerState2 = readerState;
                    // Connected and Closed only cancel a pending delayed completion. Any state
                    // that matches no branch is ignored.
                    if (readerState2 instanceof ReaderState.Connected ? true : readerState2 instanceof ReaderState.Closed) {
                        CompletedMessageHandler.handleCompleted(CompletedMessageHandler.this);
                    } else if (readerState2 instanceof CardResponse) {
                        CompletedMessageHandler.handleEvent(CompletedMessageHandler.this, (CardResponse)readerState);
                    } else if (readerState2 instanceof ReaderCompletionEvent) {
                        CompletedMessageHandler.handleScheduled(CompletedMessageHandler.this, (ReaderCompletionEvent)readerState);
                    }
                }
            };
            this.readerType = readerType2;
            this.reader = reader2;
            this.strings = translator;
            this.scope = scheduler;
            this.completedTag = Intrinsics.stringPlus("completed_message_", str);
        }

        public static final StatefulReader getReader(CompletedMessageHandler handler) {
            return handler.reader;
        }

        public static final void handleCompleted(CompletedMessageHandler handler) {
            handler.cancelCompletion();
        }

        public static final void handleScheduled(CompletedMessageHandler handler, ReaderCompletionEvent readerCompletionEvent) {
            handler.scheduleCompletion(readerCompletionEvent);
        }

        public static final void handleEvent(CompletedMessageHandler handler, CardResponse cardResponse) {
            handler.respondToEvent(cardResponse);
        }
        
        /**
         * The delay is 2500 ms for MirivoTouchV1 and 1500 ms for every other model. A null
         * readerType would make the switch throw NullPointerException.
         */
        private final void scheduleCompletion(ReaderCompletionEvent event) {
            long timeout;
            switch (this.readerType) {
                case MirivoTouchV1:
                    timeout = 2500L;
                    break;
                default:
                    timeout = 1500L;
                    break;
            }
            Scheduler scheduler = this.scope;
            String str = this.completedTag;
            // Runs on the scheduler after the delay and dispatches a ReaderCommandBasic carrying
            // the transaction UUID of the event that scheduled it.
            final class CompletionTask extends Lambda implements Function0 {
                public CompletionTask() {
                    super(0);
                }

                @Override
                public final Unit invoke() {
                    this.dispatchCompletion();
                    return Unit.INSTANCE;
                }

                public final void dispatchCompletion() {
                    CompletedMessageHandler.getReader(CompletedMessageHandler.this).dispatch(new ReaderCommand2.ReaderCommandBasic(event.getTransactionId().getUuid()));

                }
            }
            // Posting under completedTag is what lets cancelCompletion drop this task by its key.
            scheduler.postDelayed(str, timeout, TimeUnit.MILLISECONDS, new CompletionTask());
        }

        private final void cancelCompletion() {
            this.scope.cancel(this.completedTag);
        }

        /**
         * A cancelled response gets a Ping. Otherwise, contactless reads and any read on
         * MirivoTouchV1 get the translated CARD_READER_COMPLETE text, and the remaining reads get
         * a ReaderCommandBasic with no text.
         */
        private final void respondToEvent(CardResponse cardResponse) {
            if (cardResponse.isCancelled()) {
                this.reader.dispatch(new Ping(cardResponse.getTransactionId().getUuid()));
            } else if (cardResponse.getCardData().getMethod() == PaymentMethod.Contactless || this.readerType == MirivoModel.MirivoTouchV1) {
                this.reader.dispatch(new ReaderCommand2.ReaderCommandWithText(cardResponse.getTransactionId().getUuid(), this.strings.getString(Translator.TranslationScope.Account, TranslationKeys.CARD_READER_COMPLETE)));
            } else {
                this.reader.dispatch(new ReaderCommand2.ReaderCommandBasic(cardResponse.getTransactionId().getUuid()));
            }

        }

        public final void start() {
            this.reader.getState().subscribe(this.observer, this.scope);
        }

        /**
         * Cancelling after unsubscribing also cancels a completion posted before the handler was
         * removed.
         */
        public final void stop() {
            this.reader.getState().unsubscribe(this.observer);
            cancelCompletion();
        }
    }

    public CompletedMessageRegistry(Translator translator, Scheduler scheduler) {
        this.strings = translator;
        this.scope = scheduler;
        this.sessions = new LinkedHashMap<>();
    }

    @Override
    public void onStatus(String tag) {
        CompletedMessageHandler completedMessageHandler;
        synchronized (this) {
            // An unknown tag leaves nothing to stop.
            completedMessageHandler = sessions.remove(tag);
        }
        if (completedMessageHandler != null) {
            completedMessageHandler.stop();
        }
    }

    @Override
    public void onCompleted(String tag, MirivoModel mirivoModel, StatefulReader reader) {
        CompletedMessageHandler completedMessageHandler;
        synchronized (this) {
            // A duplicate tag throws an AssertionError while the lock is held. The handler is
            // started only after the lock is released.
            if (!this.sessions.containsKey(tag)) {
                completedMessageHandler = new CompletedMessageHandler(tag, mirivoModel, reader, this.strings, this.scope);
                this.sessions.put(tag, completedMessageHandler);
            } else {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
        }
        completedMessageHandler.start();
    }

}
