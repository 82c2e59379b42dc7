package app.mirivo;

import app.auth.model.UserConfig;
import app.cardreader.Command;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.payment.CalendarTimeZoneProvider;
import app.payment.PaymentError;
import app.payment.ReaderCommand;
import app.state2.ObservableState;
import app.state2.ValueListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.ixrino.ConnectivityMonitor;
import threads.Scheduler;

/**
 * The card transaction's flow between the payment session and the reader. Below are the events
 * it hands the reader drivers.
 */
public interface TransactionFlow extends ReaderCallback {
    Factory FACTORY = new Factory();

    /** TransactionsManager's factory builds the flow from what it shares with the other readers. */
    final class Factory {
        public TransactionFlow create(ConnectivityMonitor connectivity, CalendarTimeZoneProvider calendar, Translator translator, Scheduler scheduler, ObservableState<UserConfig> userConfig) {
            return new Registry(connectivity, calendar, translator, scheduler, userConfig);
        }
    }

    /**
     * One Session per reader tag, attached to the reader's state on registration and detached when
     * a status arrives for the tag, as the other reader registries do. Which reader states start,
     * finalize or abort a transaction (the FlowEvents below) is not mapped yet.
     */
    final class Registry implements TransactionFlow {
        private final ConnectivityMonitor connectivity;
        private final CalendarTimeZoneProvider calendar;
        private final Translator translator;
        private final Scheduler scheduler;
        private final ObservableState<UserConfig> userConfig;
        private final Map<String, Session> sessions = new LinkedHashMap<>();

        Registry(ConnectivityMonitor connectivity, CalendarTimeZoneProvider calendar, Translator translator, Scheduler scheduler, ObservableState<UserConfig> userConfig) {
            this.connectivity = connectivity;
            this.calendar = calendar;
            this.translator = translator;
            this.scheduler = scheduler;
            this.userConfig = userConfig;
        }

        @Override
        public void onStatus(String tag) {
            Session session;
            synchronized (this) {
                session = sessions.remove(tag);
            }
            if (session != null) {
                session.detach();
            }
        }

        @Override
        public void onCompleted(String tag, MirivoModel model, StatefulReader reader) {
            Session session;
            synchronized (this) {
                if (sessions.containsKey(tag)) {
                    throw new AssertionError("Reader with tag '" + tag + "' already registered");
                }
                session = new Session(reader);
                sessions.put(tag, session);
            }
            session.attach(scheduler);
        }
    }

    /** Follows one reader's state; the reader is where the FlowEvents are dispatched. */
    final class Session {
        private final StatefulReader reader;
        private volatile ReaderState state;
        private final ValueListener<ReaderState> listener = new ValueListener<ReaderState>() {
            @Override
            public void onChanged(ReaderState value) {
                state = value;
            }
        };

        Session(StatefulReader reader) {
            this.reader = reader;
        }

        final void attach(Scheduler scheduler) {
            reader.getState().subscribe(listener, scheduler);
        }

        final void detach() {
            reader.getState().unsubscribe(listener);
        }
    }

    abstract class FlowEvent implements ReaderEvent {
        private FlowEvent() {
        }

        /** Start the transaction on the reader with this command; the label names it. */
        public static final class SendRequest extends FlowEvent {
            private final Command.CommandBuilder builder;
            private final String label;

            public SendRequest(Command.CommandBuilder builder, String label) {
                this.builder = builder;
                this.label = label;
            }

            public final Command.CommandBuilder getBuilder() {
                return builder;
            }

            public final String getLabel() {
                return label;
            }
        }

        /** The transaction is to be authorized with this reader command and data. */
        public static final class FinalizedEvent extends FlowEvent {
            private final UUID uuid;
            private final ReaderCommand response;
            private final List<byte[]> data;

            public FinalizedEvent(UUID uuid, ReaderCommand response, List<byte[]> data) {
                this.uuid = uuid;
                this.response = response;
                this.data = data;
            }

            public final UUID getUuid() {
                return uuid;
            }

            public final ReaderCommand getResponse() {
                return response;
            }

            public final List<byte[]> getData() {
                return data;
            }
        }

        /** The transaction is to be validated again with this reader command and data. */
        public static final class AbortedEvent extends FlowEvent {
            private final UUID uuid;
            private final ReaderCommand response;
            private final List<byte[]> data;

            public AbortedEvent(UUID uuid, ReaderCommand response, List<byte[]> data) {
                this.uuid = uuid;
                this.response = response;
                this.data = data;
            }

            public final UUID getUuid() {
                return uuid;
            }

            public final ReaderCommand getResponse() {
                return response;
            }

            public final List<byte[]> getData() {
                return data;
            }
        }

        /** The transaction could not be started. */
        public static final class ErrorEvent extends FlowEvent {
            private final PaymentError error;

            public ErrorEvent(PaymentError error) {
                this.error = error;
            }

            public final PaymentError getError() {
                return error;
            }
        }
    }
}
