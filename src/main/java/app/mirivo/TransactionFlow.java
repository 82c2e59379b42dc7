package app.mirivo;

import app.auth.model.UserConfig;
import app.cardreader.Command;
import app.cardreader.MirivoModel;
import app.cardreader.ParameterValue;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderState;
import app.cardreader.SerializableRecord;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.payment.CalendarTimeZoneProvider;
import app.payment.PaymentError;
import app.payment.PaymentState;
import app.payment.ReaderCommand;
import app.payment.ReaderCommandSource;
import app.payment.TimeValuesKt;
import app.state2.ObservableState;
import app.state2.ValueListener;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.TransactionType;
import threads.Scheduler;
import transaction.Confirmation;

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
     * a status arrives for the tag, as the other reader registries do.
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
                session = new Session(tag, reader, connectivity, calendar, translator);
                sessions.put(tag, session);
            }
            session.attach(scheduler);
        }
    }

    /**
     * Follows one reader's state and dispatches the FlowEvents on the reader: with the descriptors
     * fetched, the configuration's INIT_TRANSACTION command, filled with the amount and the date and
     * time of the merchant's calendar, starts the transaction (labelled with the reader's tag); the
     * reader's confirmation of the card opens the card backend session
     * (ReaderCommand over the card payment service) and asks for authorisation; an authorisation
     * required asks for the validation of the reader's data, which ReaderSessionManager sends to the
     * backend. Each is sent once per transaction.
     */
    final class Session {
        private final String tag;
        private final StatefulReader reader;
        private final ConnectivityMonitor connectivity;
        private final CalendarTimeZoneProvider calendar;
        private final Translator translator;
        private UUID started;
        private UUID authorizing;
        private UUID validating;
        private final ValueListener<ReaderState> listener = new ValueListener<ReaderState>() {
            @Override
            public void onChanged(ReaderState value) {
                onState(value);
            }
        };

        Session(String tag, StatefulReader reader, ConnectivityMonitor connectivity, CalendarTimeZoneProvider calendar, Translator translator) {
            this.tag = tag;
            this.reader = reader;
            this.connectivity = connectivity;
            this.calendar = calendar;
            this.translator = translator;
        }

        final void attach(Scheduler scheduler) {
            reader.getState().subscribe(listener, scheduler);
        }

        final void detach() {
            reader.getState().unsubscribe(listener);
        }

        private void onState(ReaderState state) {
            if (state instanceof PaymentState.DescriptorsHolder) {
                PaymentState.DescriptorsHolder s = (PaymentState.DescriptorsHolder) state;
                if (!s.getTransaction().getId().equals(started)) {
                    started = s.getTransaction().getId();
                    SerializableRecord init = s.getReaderConfig().getRecords().get("INIT_TRANSACTION");
                    reader.dispatch(init == null || init.getEntries().isEmpty()
                            ? new FlowEvent.ErrorEvent(new PaymentError.NoInitTransactionCommand(translator))
                            : new FlowEvent.SendRequest(startCommand(init.getEntries().get(0), s.getTransaction().getAmount()), tag));
                }
            } else if (state instanceof Confirmation) {
                Confirmation s = (Confirmation) state;
                if (!s.getTransaction().getId().equals(authorizing)) {
                    authorizing = s.getTransaction().getId();
                    ReaderCommand session = ReaderCommand.FACTORY.create(null, s.getDescriptors(), s.getAuthResult(),
                            connectivity.checkState(TransactionType.Payment));
                    reader.dispatch(new FlowEvent.FinalizedEvent(authorizing, session, s.getSignatures()));
                }
            } else if (state instanceof ReaderCommandSource.DataCommandSource) {
                ReaderCommandSource.DataCommandSource s = (ReaderCommandSource.DataCommandSource) state;
                if (!s.getTransaction().getId().equals(validating)) {
                    validating = s.getTransaction().getId();
                    reader.dispatch(new FlowEvent.AbortedEvent(validating, s.getPinDetails(), s.getSignatures()));
                }
            }
        }

        /** The start command's AMOUNT, DATE (YYMMDD) and TIME (HHMMSS) parameters. */
        private Command.CommandBuilder startCommand(Command init, long amount) {
            Calendar now = calendar.invoke();
            return init.builder().withParameter("AMOUNT", ParameterValue.FACTORY.of(amount))
                    .withParameter("DATE", TimeValuesKt.toDateValue(now)).withParameter("TIME", TimeValuesKt.toTimeValue(now));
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
