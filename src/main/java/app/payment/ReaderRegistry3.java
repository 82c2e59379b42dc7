/*
 * Tracks card readers by tag and runs one ReaderSession per reader while it is registered.
 * onCompleted creates and registers a session under the lock, then starts it outside the lock;
 * onStatus removes it under the lock and stops it. Each session watches the reader's state on the
 * Scheduler: transaction states put a thank-you banner on the reader, other reader events schedule
 * a ping two seconds later, and Connected or Closed cancel a pending ping.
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
import threads.Scheduler;

/**
 * Keeps one ReaderSession per registered reader tag; registration and removal are synchronized.
 */
public final class ReaderRegistry3 implements ReaderCallback {
    private final Translator resources;
    private final Scheduler handler;
    /**
     * LinkedHashMap is not thread-safe by itself, so every access goes through synchronized(this).
     */
    private final Map<String, ReaderSession> sessions;

    public ReaderRegistry3(Translator resources, Scheduler handler) {
        this.resources = resources;
        this.handler = handler;
        this.sessions = new LinkedHashMap<>();
    }

    @Override
    public void onStatus(String s) {
        ReaderSession session;
        synchronized (this) {
            session = sessions.remove(s);
        }
        // An unknown tag, or one already removed, is ignored.
        if (session != null) {
            session.stop();
        }
    }

    @Override
    public void onCompleted(String s, MirivoModel mirivoModel, StatefulReader statefulReader) {
        ReaderSession session;
        synchronized (this) {
            // Registering the same tag twice without an onStatus in between throws before any
            // session is created.
            if (sessions.containsKey(s)) {
                throw new AssertionError("Reader with tag '" + s + "' already registered");
            }
            session = new ReaderSession(s, statefulReader, resources, handler);
            sessions.put(s, session);
        }
        session.start();
    }


    public static final class ReaderSession {
        private final StatefulReader reader;
        private final Translator resources;
        private final Scheduler handler;
        private final String tag;
        private final ValueListener<ReaderState> callback;

        public ReaderSession(String s, StatefulReader statefulReader, Translator resources, Scheduler handler) {
            this.reader = statefulReader;
            this.resources = resources;
            this.handler = handler;
            // Scheduler key for this reader's ping, e.g. tag A1 gives thankyou_message_A1;
            // cancelPing and schedulePing use the same key.
            tag = kotlin.jvm.internal.Intrinsics.stringPlus("thankyou_message_", s);
            callback = new ValueListener<>() {

                @Override
                public void onChanged(ReaderState value) {
                    ReaderState event = value;
                    // Order matters: a state that is both a TransactionEvent2 and a ReaderEvent2
                    // takes the banner branch, and states of none of these kinds are ignored.
                    if (event instanceof ReaderState.Connected || event instanceof ReaderState.Closed) {
                        cancelPing();
                    } else if (event instanceof TransactionEvent2) {
                        showThankYouMessage((TransactionEvent2) event);
                    } else if (event instanceof ReaderEvent2) {
                        schedulePing((ReaderEvent2) event);
                    }
                }
            };
        }

        private void showThankYouMessage(TransactionEvent2 event) {
            Translator.TranslationScope account = Translator.TranslationScope.Account;
            String thankYouMessage = resources.getString(account, MessageKeys.THANK_YOU_MESSAGE);
            reader.dispatch(new ReaderMessage2.BannerAction(event.getTransaction().getId(), thankYouMessage));
        }

        private void cancelPing() {
            handler.cancel(tag);
        }

        private void schedulePing(ReaderEvent2 event) {
            handler.postDelayed(tag, 2L, TimeUnit.SECONDS, () -> {
                reader.dispatch(new ReaderEvent.Ping(event.getTransaction().getId()));
                return kotlin.Unit.INSTANCE;
            });
        }

        public void start() {
            reader.getState().subscribe(callback, handler);
        }

        /**
         * Unsubscribing before cancelling means no later state change can schedule a new ping
         * after the cancel.
         */
        public void stop() {
            reader.getState().unsubscribe(callback);
            cancelPing();
        }
    }
}
