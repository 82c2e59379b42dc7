package app.state;

import emv.apdu.Container;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;
import update.UpdateReaderError;
import firmware.UpdateState;
import gratuity.Gratuity;
import keystore.Crypter;
import payment.ApprovedMessage;
import payment.CardRemoved;
import app.payment.CardRemovedEvent;
import payment.GratuityCancelRequest;
import payment.GratuityError;
import payment.GratuityErrorShown;
import payment.GratuityProvided;
import app.payment.GratuityStatus;
import payment.GratuityValue;
import app.payment.Identified;
import payment.InitializationFailed;
import app.payment.InstallmentOption;
import payment.InstallmentSelected;
import payment.PaymentCanceledShown;
import app.payment.PaymentError;
import app.payment.PaymentMethod;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentState;
import app.payment.PaymentReaderState;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.ProcessorEvent;
import app.payment.ProcessorResult;
import app.payment.ReaderCommand;
import app.payment.ReaderCommandSource;
import payment.ReaderInitiatedStateUI;
import app.payment.ReaderResponseEvent;
import app.payment.ReaderSignalEvent;
import app.payment.ReaderTerminalEvent;
import payment.SignalWillBeShown;
import app.payment.SignatureRequest;
import payment.SignatureState;
import app.payment.TransactionEvent;
import payment.Validated;
import payment.Validating;
import payment.WaitingForInstallment;
import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityMode;
import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.Command;
import app.cardreader.ReaderState;
import app.cardreader.SerializableRecord;
import app.cardreader.StatefulReader;
import app.reader.config.BatchedConfigurationEvent;
import app.reader.config.TimedPayload;
import app.reader.config.ConfigurationError;
import app.reader.config.ConfigurationFailureEvent;
import app.reader.config.ConfigurationFinishEvent;
import app.reader.config.ConfigurationResultEvent;
import app.reader.config.ConfigurationStartEvent;
import transaction.Cancellation;
import transaction.Confirmation;
import transaction.DescriptorFetch;
import app.mirivo.SystemUiController;
import transaction.ReaderMessageState;
import app.emv.UpdateEvent;
import java.util.List;
import java.util.Map;

/**
 * Reader and payment states are nested below as classes of BaseState. Which ReaderState,
 * PaymentState or event interface each class implements is what classifies it. Two states with
 * identical fields can differ only in that interface.
 */
public interface TerminalState extends StatefulReader {

    /**
     * The no-argument constructor is private, so only classes nested here can extend BaseState.
     * Several states below implement their interfaces directly without extending it. Examples are
     * ConfigurationFailedState, the Fetching…Stats states, the installment and gratuity states,
     * HasFinalAmountState and HasGratuityValueState. An instanceof BaseState test does not match
     * those.
     */
    abstract class BaseState implements ReaderState, V2Names, PinpadStates {
        /** The reader's info under the payment session's name (PaymentReaderState.Reader). */
        public CardReaderInfo getDevice() {
            return getReader();
        }

        // V1 driver states
        /** The card-entry steps: a transaction, its stage and session, and the transaction state read so far. */
        public interface TransactionStep extends ReaderState {
            PaymentTransaction getTransaction();
            Object getStage();
            cardreader.Session getSession();
            TransactionTags getTransactionState();
            Object getData();
            Object getExtras();
        }
        public static class ApplicationChoice extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object card;
            private Object choices;
            private List selected;
            private List responses;
            public ApplicationChoice(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object card, Object choices, List selected, List responses) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.card = card;
                this.choices = choices;
                this.selected = selected;
                this.responses = responses;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getCard() { return card; }
            public Object getChoices() { return choices; }
            public List getSelected() { return selected; }
            public List getResponses() { return responses; }
        }
        public static class ApplicationChoiceUpdated extends BaseState implements payment.CardState {
            private Object card;
            private Object choices;
            private PaymentTransaction payment;
            private Object reader;
            private List responses;
            private List selected;
            private cardreader.Session session;
            private Object settings;
            public ApplicationChoiceUpdated(Object card, Object choices, PaymentTransaction payment, Object reader, List responses, List selected, cardreader.Session session, Object settings) {
                this.card = card;
                this.choices = choices;
                this.payment = payment;
                this.reader = reader;
                this.responses = responses;
                this.selected = selected;
                this.session = session;
                this.settings = settings;
            }
            public Object getCard() { return card; }
            public Object getChoices() { return choices; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getReader() { return reader; }
            public List getResponses() { return responses; }
            public List getSelected() { return selected; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
        }
        public static class ApplicationChosen extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object card;
            private Object choices;
            private List selected;
            private List responses;
            private Object selection;
            public ApplicationChosen(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object card, Object choices, List selected, List responses, Object selection) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.card = card;
                this.choices = choices;
                this.selected = selected;
                this.responses = responses;
                this.selection = selection;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getCard() { return card; }
            public Object getChoices() { return choices; }
            public List getSelected() { return selected; }
            public List getResponses() { return responses; }
            public Object getSelection() { return selection; }
        }
        public static class ApplicationSelected extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private Object data;
            private List<byte[]> responses;
            private boolean reselected;
            public ApplicationSelected(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, Object data, List<byte[]> responses, boolean reselected) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.data = data;
                this.responses = responses;
                this.reselected = reselected;
            }
            // The mask picks the arguments left at their defaults; those arrive as false or null.
            public ApplicationSelected(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, Object data, List<byte[]> responses, boolean reselected, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this(transaction, stage, session, transactionState, data, responses, reselected);
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public Object getData() { return data; }
            public List<byte[]> getResponses() { return responses; }
            public boolean isReselected() { return reselected; }
        }
        public static class AuthorizationPending extends BaseState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object response;
            private boolean initial;
            public AuthorizationPending(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object response, boolean initial) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.response = response;
                this.initial = initial;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getResponse() { return response; }
            public boolean isInitial() { return initial; }
        }
        public static class Authorizing extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object card;
            private Object response;
            private boolean initial;
            public Authorizing(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object card, Object response, boolean initial) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.card = card;
                this.response = response;
                this.initial = initial;
            }
            // The mask picks the arguments left at their defaults; those arrive as false or null.
            public Authorizing(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object card, Object response, boolean initial, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this(reader, session, settings, payment, card, response, initial);
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getCard() { return card; }
            public Object getResponse() { return response; }
            public boolean isInitial() { return initial; }
        }
        public static class AwaitingAuthorization extends BaseState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object response;
            private boolean initial;
            private Container command;
            public AwaitingAuthorization(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object response, boolean initial, Container command) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.response = response;
                this.initial = initial;
                this.command = command;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getResponse() { return response; }
            public boolean isInitial() { return initial; }
            public Container getCommand() { return command; }
        }
        public static class AwaitingOnline extends BaseState implements TransactionStep, payment.CardState {
            private Object card;
            private Object data;
            private Object extras;
            private Object history;
            private Object options;
            private Object outcome;
            private PaymentTransaction payment;
            private Object reader;
            private Object response;
            private cardreader.Session session;
            private Object settings;
            private Object stage;
            private PaymentTransaction transaction;
            private TransactionTags transactionState;
            private boolean deferred;
            private boolean initial;
            private boolean pending;
            public AwaitingOnline(Object card, Object data, Object extras, Object history, Object options, Object outcome, PaymentTransaction payment, Object reader, Object response, cardreader.Session session, Object settings, Object stage, PaymentTransaction transaction, TransactionTags transactionState, boolean deferred, boolean initial, boolean pending) {
                this.card = card;
                this.data = data;
                this.extras = extras;
                this.history = history;
                this.options = options;
                this.outcome = outcome;
                this.payment = payment;
                this.reader = reader;
                this.response = response;
                this.session = session;
                this.settings = settings;
                this.stage = stage;
                this.transaction = transaction;
                this.transactionState = transactionState;
                this.deferred = deferred;
                this.initial = initial;
                this.pending = pending;
            }
            public Object getCard() { return card; }
            public Object getData() { return data; }
            public Object getExtras() { return extras; }
            public Object getHistory() { return history; }
            public Object getOptions() { return options; }
            public Object getOutcome() { return outcome; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getReader() { return reader; }
            public Object getResponse() { return response; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
            public TransactionTags getTransactionState() { return transactionState; }
            public boolean isDeferred() { return deferred; }
            public boolean isInitial() { return initial; }
            public boolean isPending() { return pending; }
        }
        public static class AwaitingPin extends BaseState implements TransactionStep, payment.CardState {
            private Object card;
            private Object data;
            private Object extras;
            private Object history;
            private Object options;
            private Object outcome;
            private PaymentTransaction payment;
            private Object reader;
            private Object response;
            private cardreader.Session session;
            private Object settings;
            private Object stage;
            private PaymentTransaction transaction;
            private TransactionTags transactionState;
            private boolean initial;
            private boolean pending;
            public AwaitingPin(Object card, Object data, Object extras, Object history, Object options, Object outcome, PaymentTransaction payment, Object reader, Object response, cardreader.Session session, Object settings, Object stage, PaymentTransaction transaction, TransactionTags transactionState, boolean initial, boolean pending) {
                this.card = card;
                this.data = data;
                this.extras = extras;
                this.history = history;
                this.options = options;
                this.outcome = outcome;
                this.payment = payment;
                this.reader = reader;
                this.response = response;
                this.session = session;
                this.settings = settings;
                this.stage = stage;
                this.transaction = transaction;
                this.transactionState = transactionState;
                this.initial = initial;
                this.pending = pending;
            }
            public Object getCard() { return card; }
            public Object getData() { return data; }
            public Object getExtras() { return extras; }
            public Object getHistory() { return history; }
            public Object getOptions() { return options; }
            public Object getOutcome() { return outcome; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getReader() { return reader; }
            public Object getResponse() { return response; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
            public TransactionTags getTransactionState() { return transactionState; }
            public boolean isInitial() { return initial; }
            public boolean isPending() { return pending; }
        }
        public static class AwaitingReceipt extends BaseState implements TransactionStep, payment.CardState {
            private Object card;
            private Object data;
            private Object extras;
            private Object history;
            private Object options;
            private Object outcome;
            private PaymentTransaction payment;
            private Object reader;
            private Object response;
            private cardreader.Session session;
            private Object settings;
            private Object stage;
            private PaymentTransaction transaction;
            private TransactionTags transactionState;
            private boolean initial;
            private boolean pending;
            public AwaitingReceipt(Object card, Object data, Object extras, Object history, Object options, Object outcome, PaymentTransaction payment, Object reader, Object response, cardreader.Session session, Object settings, Object stage, PaymentTransaction transaction, TransactionTags transactionState, boolean initial, boolean pending) {
                this.card = card;
                this.data = data;
                this.extras = extras;
                this.history = history;
                this.options = options;
                this.outcome = outcome;
                this.payment = payment;
                this.reader = reader;
                this.response = response;
                this.session = session;
                this.settings = settings;
                this.stage = stage;
                this.transaction = transaction;
                this.transactionState = transactionState;
                this.initial = initial;
                this.pending = pending;
            }
            public Object getCard() { return card; }
            public Object getData() { return data; }
            public Object getExtras() { return extras; }
            public Object getHistory() { return history; }
            public Object getOptions() { return options; }
            public Object getOutcome() { return outcome; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getReader() { return reader; }
            public Object getResponse() { return response; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
            public TransactionTags getTransactionState() { return transactionState; }
            public boolean isInitial() { return initial; }
            public boolean isPending() { return pending; }
        }
        public static class Cancelled extends BaseState {
            private Object reader;
            private Object settings;
            private cardreader.Session session;
            public Cancelled(Object reader, Object settings, cardreader.Session session) {
                this.reader = reader;
                this.settings = settings;
                this.session = session;
            }
            public Object getReader() { return reader; }
            public Object getSettings() { return settings; }
            public cardreader.Session getSession() { return session; }
        }
        public static class Cancelling extends BaseState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            public Cancelling(Object reader, cardreader.Session session, Object settings) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
        }
        public static class CardConfirmed extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object card;
            public CardConfirmed(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object card) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.card = card;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getCard() { return card; }
        }
        public static class CardDataComplete extends BaseState {
            private TransactionTags transactionState;
            public CardDataComplete(TransactionTags transactionState) {
                this.transactionState = transactionState;
            }
            public TransactionTags getTransactionState() { return transactionState; }
        }
        public static class CardDataReceived extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private Object parameters;
            private app.payment.PaymentMethod paymentMethod;
            private List<byte[]> responses;
            private Object extras;
            public CardDataReceived(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, Object parameters, app.payment.PaymentMethod paymentMethod, List<byte[]> responses, Object extras) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.parameters = parameters;
                this.paymentMethod = paymentMethod;
                this.responses = responses;
                this.extras = extras;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public Object getParameters() { return parameters; }
            public app.payment.PaymentMethod getPaymentMethod() { return paymentMethod; }
            public List<byte[]> getResponses() { return responses; }
            public Object getExtras() { return extras; }
        }
        public static class CardDetected extends BaseState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private int attempts;
            private Object options;
            private Object extras;
            public CardDetected(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, int attempts, Object options, Object extras) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.attempts = attempts;
                this.options = options;
                this.extras = extras;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public int getAttempts() { return attempts; }
            public Object getOptions() { return options; }
            public Object getExtras() { return extras; }
        }
        public static class CardEntryUpdated extends BaseState implements TransactionStep {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private Object data;
            private Object extras;
            private Object value;
            public CardEntryUpdated(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, Object data, Object extras, Object value) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.data = data;
                this.extras = extras;
                this.value = value;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public Object getData() { return data; }
            public Object getExtras() { return extras; }
            public Object getValue() { return value; }
        }
        public static class CardInserted extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private byte code;
            private Object parameters;
            private Object extras;
            public CardInserted(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, byte code, Object parameters, Object extras) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.code = code;
                this.parameters = parameters;
                this.extras = extras;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public byte getCode() { return code; }
            public Object getParameters() { return parameters; }
            public Object getExtras() { return extras; }
        }
        public static class CardPrompt extends BaseState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private prompts.Prompt.Message message;
            private Object options;
            private Object extras;
            public CardPrompt(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, prompts.Prompt.Message message, Object options, Object extras) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.message = message;
                this.options = options;
                this.extras = extras;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public prompts.Prompt.Message getMessage() { return message; }
            public Object getOptions() { return options; }
            public Object getExtras() { return extras; }
        }
        public static class CardReadStarted extends BaseState {
            private Object extras;
            private Object options;
            private PaymentTransaction payment;
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            public CardReadStarted(Object extras, Object options, PaymentTransaction payment, Object reader, cardreader.Session session, Object settings) {
                this.extras = extras;
                this.options = options;
                this.payment = payment;
                this.reader = reader;
                this.session = session;
                this.settings = settings;
            }
            public Object getExtras() { return extras; }
            public Object getOptions() { return options; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
        }
        public static class CardSwiped extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private byte code;
            private Object parameters;
            private Object extras;
            public CardSwiped(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, byte code, Object parameters, Object extras) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.code = code;
                this.parameters = parameters;
                this.extras = extras;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public byte getCode() { return code; }
            public Object getParameters() { return parameters; }
            public Object getExtras() { return extras; }
        }
        public static class CardTapped extends BaseState {
            private Object bytes;
            private Object extras;
            private Object id;
            private Object parameters;
            private cardreader.Session session;
            private Object stage;
            private PaymentTransaction transaction;
            private TransactionTags transactionState;
            public CardTapped(Object bytes, Object extras, Object id, Object parameters, cardreader.Session session, Object stage, PaymentTransaction transaction, TransactionTags transactionState) {
                this.bytes = bytes;
                this.extras = extras;
                this.id = id;
                this.parameters = parameters;
                this.session = session;
                this.stage = stage;
                this.transaction = transaction;
                this.transactionState = transactionState;
            }
            public Object getBytes() { return bytes; }
            public Object getExtras() { return extras; }
            public Object getId() { return id; }
            public Object getParameters() { return parameters; }
            public cardreader.Session getSession() { return session; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
            public TransactionTags getTransactionState() { return transactionState; }
        }
        public static class ChipReading extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object options;
            private Object card;
            private List<byte[]> responses;
            private Object extras;
            public ChipReading(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object options, Object card, List<byte[]> responses, Object extras) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.options = options;
                this.card = card;
                this.responses = responses;
                this.extras = extras;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getOptions() { return options; }
            public Object getCard() { return card; }
            public List<byte[]> getResponses() { return responses; }
            public Object getExtras() { return extras; }
        }
        public static class Closing extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private Object value;
            public Closing(PaymentTransaction transaction, Object stage, cardreader.Session session, Object value) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.value = value;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public Object getValue() { return value; }
        }
        public static class CollectingChunks extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private Object data;
            private Object options;
            private List<byte[]> chunks;
            private List<Container> responses;
            public CollectingChunks(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, Object data, Object options, List<byte[]> chunks, List<Container> responses) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.data = data;
                this.options = options;
                this.chunks = chunks;
                this.responses = responses;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public Object getData() { return data; }
            public Object getOptions() { return options; }
            public List<byte[]> getChunks() { return chunks; }
            public List<Container> getResponses() { return responses; }
        }
        public static class CollectingRecords extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private Object data;
            private Object options;
            private List<byte[]> chunks;
            private List<Container> responses;
            private Object expected;
            public CollectingRecords(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, Object data, Object options, List<byte[]> chunks, List<Container> responses, Object expected) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.data = data;
                this.options = options;
                this.chunks = chunks;
                this.responses = responses;
                this.expected = expected;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public Object getData() { return data; }
            public Object getOptions() { return options; }
            public List<byte[]> getChunks() { return chunks; }
            public List<Container> getResponses() { return responses; }
            public Object getExpected() { return expected; }
        }
        public static class CollectingResponses extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private Object data;
            private Object options;
            private List<byte[]> chunks;
            private List<Container> responses;
            public CollectingResponses(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, Object data, Object options, List<byte[]> chunks, List<Container> responses) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.data = data;
                this.options = options;
                this.chunks = chunks;
                this.responses = responses;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public Object getData() { return data; }
            public Object getOptions() { return options; }
            public List<byte[]> getChunks() { return chunks; }
            public List<Container> getResponses() { return responses; }
        }
        public static class Completed extends BaseState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object outcome;
            private Object receipt;
            private Object summary;
            private Object result;
            public Completed(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object outcome, Object receipt, Object summary, Object result) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.outcome = outcome;
                this.receipt = receipt;
                this.summary = summary;
                this.result = result;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getOutcome() { return outcome; }
            public Object getReceipt() { return receipt; }
            public Object getSummary() { return summary; }
            public Object getResult() { return result; }
        }
        public static class Completing extends BaseState {
            private Object outcome;
            private PaymentTransaction payment;
            private Object reader;
            private Object receipt;
            private cardreader.Session session;
            private Object settings;
            private Object summary;
            public Completing(Object outcome, PaymentTransaction payment, Object reader, Object receipt, cardreader.Session session, Object settings, Object summary) {
                this.outcome = outcome;
                this.payment = payment;
                this.reader = reader;
                this.receipt = receipt;
                this.session = session;
                this.settings = settings;
                this.summary = summary;
            }
            public Object getOutcome() { return outcome; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getReader() { return reader; }
            public Object getReceipt() { return receipt; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public Object getSummary() { return summary; }
        }
        public static class Downloading extends BaseState {
            private cardreader.Session session;
            private Object stage;
            private PaymentTransaction transaction;
            public Downloading(cardreader.Session session, Object stage, PaymentTransaction transaction) {
                this.session = session;
                this.stage = stage;
                this.transaction = transaction;
            }
            public cardreader.Session getSession() { return session; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
        }
        public static class Failed extends BaseState {
            public static final Failed INSTANCE = new Failed();
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private Object value;
            public Failed(PaymentTransaction transaction, Object stage, cardreader.Session session, Object value) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.value = value;
            }
            public Failed() {
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public Object getValue() { return value; }
        }
        public static class Idle extends BaseState {
            private cardreader.Session session;
            private Object stage;
            private PaymentTransaction transaction;
            public Idle(cardreader.Session session, Object stage, PaymentTransaction transaction) {
                this.session = session;
                this.stage = stage;
                this.transaction = transaction;
            }
            public cardreader.Session getSession() { return session; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
        }
        public static class Initializing extends BaseState {
            private cardreader.Session session;
            private Object stage;
            private PaymentTransaction transaction;
            public Initializing(cardreader.Session session, Object stage, PaymentTransaction transaction) {
                this.session = session;
                this.stage = stage;
                this.transaction = transaction;
            }
            public cardreader.Session getSession() { return session; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
        }
        public static class Installing extends BaseState {
            private cardreader.Session session;
            private Object stage;
            private PaymentTransaction transaction;
            public Installing(cardreader.Session session, Object stage, PaymentTransaction transaction) {
                this.session = session;
                this.stage = stage;
                this.transaction = transaction;
            }
            public cardreader.Session getSession() { return session; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
        }
        public static class InvalidResponse extends BaseState {
            public static final InvalidResponse INSTANCE = new InvalidResponse();
            public InvalidResponse() {
            }
        }
        public static class MessageFromReader extends BaseState implements TransactionStep {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private Object data;
            private Object extras;
            private Object value;
            public MessageFromReader(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, Object data, Object extras, Object value) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.data = data;
                this.extras = extras;
                this.value = value;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public Object getData() { return data; }
            public Object getExtras() { return extras; }
            public Object getValue() { return value; }
        }
        public static class OnlineRequest extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object card;
            private Container command;
            public OnlineRequest(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object card, Container command) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.card = card;
                this.command = command;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getCard() { return card; }
            public Container getCommand() { return command; }
        }
        public static class PinInProgress extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object card;
            private Object prompt;
            private Object mode;
            private Object status;
            public PinInProgress(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object card, Object prompt, Object mode, Object status) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.card = card;
                this.prompt = prompt;
                this.mode = mode;
                this.status = status;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getCard() { return card; }
            public Object getPrompt() { return prompt; }
            public Object getMode() { return mode; }
            public Object getStatus() { return status; }
        }
        public static class PinResult extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object card;
            private Object prompt;
            private Object mode;
            private Object status;
            private Object history;
            public PinResult(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object card, Object prompt, Object mode, Object status, Object history) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.card = card;
                this.prompt = prompt;
                this.mode = mode;
                this.status = status;
                this.history = history;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getCard() { return card; }
            public Object getPrompt() { return prompt; }
            public Object getMode() { return mode; }
            public Object getStatus() { return status; }
            public Object getHistory() { return history; }
        }
        public static class PinSubmitted extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object card;
            private Object pin;
            private Object history;
            public PinSubmitted(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object card, Object pin, Object history) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.card = card;
                this.pin = pin;
                this.history = history;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getCard() { return card; }
            public Object getPin() { return pin; }
            public Object getHistory() { return history; }
        }
        public static class Processing extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private Object card;
            private List<byte[]> responses;
            private boolean initial;
            public Processing(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, Object card, List<byte[]> responses, boolean initial) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.card = card;
                this.responses = responses;
                this.initial = initial;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getCard() { return card; }
            public List<byte[]> getResponses() { return responses; }
            public boolean isInitial() { return initial; }
        }
        public static class ReceiptReady extends BaseState implements TransactionStep {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private Object data;
            private Object extras;
            private Object options;
            private Object value;
            private Object details;
            private Object summary;
            public ReceiptReady(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, Object data, Object extras, Object options, Object value, Object details, Object summary) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.data = data;
                this.extras = extras;
                this.options = options;
                this.value = value;
                this.details = details;
                this.summary = summary;
            }
            // The mask picks the arguments left at their defaults; those arrive as false or null.
            public ReceiptReady(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, Object data, Object extras, Object options, Object value, Object details, Object summary, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this(transaction, stage, session, transactionState, data, extras, options, value, details, summary);
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public Object getData() { return data; }
            public Object getExtras() { return extras; }
            public Object getOptions() { return options; }
            public Object getValue() { return value; }
            public Object getDetails() { return details; }
            public Object getSummary() { return summary; }
        }
        public static class Reporting extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private Object message;
            private Object value;
            public Reporting(PaymentTransaction transaction, Object stage, cardreader.Session session, Object message, Object value) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.message = message;
                this.value = value;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public Object getMessage() { return message; }
            public Object getValue() { return value; }
        }
        public static class ReselectingApplication extends BaseState {
            private Object data;
            private cardreader.Session session;
            private Object stage;
            private PaymentTransaction transaction;
            private TransactionTags transactionState;
            public ReselectingApplication(Object data, cardreader.Session session, Object stage, PaymentTransaction transaction, TransactionTags transactionState) {
                this.data = data;
                this.session = session;
                this.stage = stage;
                this.transaction = transaction;
                this.transactionState = transactionState;
            }
            public Object getData() { return data; }
            public cardreader.Session getSession() { return session; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
            public TransactionTags getTransactionState() { return transactionState; }
        }
        public static class RestartingCardWait extends BaseState implements payment.CardState {
            private int attempts;
            private Object card;
            private Object extras;
            private Object options;
            private PaymentTransaction payment;
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            public RestartingCardWait(int attempts, Object card, Object extras, Object options, PaymentTransaction payment, Object reader, cardreader.Session session, Object settings) {
                this.attempts = attempts;
                this.card = card;
                this.extras = extras;
                this.options = options;
                this.payment = payment;
                this.reader = reader;
                this.session = session;
                this.settings = settings;
            }
            public int getAttempts() { return attempts; }
            public Object getCard() { return card; }
            public Object getExtras() { return extras; }
            public Object getOptions() { return options; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
        }
        public static class RestartingRetryWait extends BaseState implements payment.CardState {
            private int attempts;
            private Object card;
            private Object extras;
            private Object options;
            private PaymentTransaction payment;
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            public RestartingRetryWait(int attempts, Object card, Object extras, Object options, PaymentTransaction payment, Object reader, cardreader.Session session, Object settings) {
                this.attempts = attempts;
                this.card = card;
                this.extras = extras;
                this.options = options;
                this.payment = payment;
                this.reader = reader;
                this.session = session;
                this.settings = settings;
            }
            public int getAttempts() { return attempts; }
            public Object getCard() { return card; }
            public Object getExtras() { return extras; }
            public Object getOptions() { return options; }
            public PaymentTransaction getPayment() { return payment; }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
        }
        public static class RetryDetected extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private int attempts;
            private Object card;
            public RetryDetected(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, int attempts, Object card) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.attempts = attempts;
                this.card = card;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public int getAttempts() { return attempts; }
            public Object getCard() { return card; }
        }
        public static class SelectingApplication extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private byte code;
            private Object data;
            public SelectingApplication(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, byte code, Object data) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.code = code;
                this.data = data;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public byte getCode() { return code; }
            public Object getData() { return data; }
        }
        public static class SelectingContactlessApplication extends BaseState {
            private PaymentTransaction transaction;
            private Object stage;
            private cardreader.Session session;
            private TransactionTags transactionState;
            private byte code;
            private Object data;
            public SelectingContactlessApplication(PaymentTransaction transaction, Object stage, cardreader.Session session, TransactionTags transactionState, byte code, Object data) {
                this.transaction = transaction;
                this.stage = stage;
                this.session = session;
                this.transactionState = transactionState;
                this.code = code;
                this.data = data;
            }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public cardreader.Session getSession() { return session; }
            public TransactionTags getTransactionState() { return transactionState; }
            public byte getCode() { return code; }
            public Object getData() { return data; }
        }
        public static class SelectionAccepted extends BaseState {
            public SelectionAccepted() {
            }
        }
        public static class SelectionSkipped extends BaseState {
            public SelectionSkipped() {
            }
        }
        public static class Updating extends BaseState {
            private PaymentTransaction payment;
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private Object stage;
            private PaymentTransaction transaction;
            public Updating(PaymentTransaction payment, Object reader, cardreader.Session session, Object settings, Object stage, PaymentTransaction transaction) {
                this.payment = payment;
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.stage = stage;
                this.transaction = transaction;
            }
            public PaymentTransaction getPayment() { return payment; }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
        }
        public static class UpdatingPayment extends BaseState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            public UpdatingPayment(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
        }
        public static class UpdatingReader extends BaseState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            public UpdatingReader(Object reader, cardreader.Session session, Object settings) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
        }
        public static class Verifying extends BaseState {
            private cardreader.Session session;
            private Object stage;
            private PaymentTransaction transaction;
            public Verifying(cardreader.Session session, Object stage, PaymentTransaction transaction) {
                this.session = session;
                this.stage = stage;
                this.transaction = transaction;
            }
            public cardreader.Session getSession() { return session; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
        }
        public static class WaitingForCard extends BaseState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private int attempts;
            private Object options;
            private Object extras;
            private PaymentTransaction transaction;
            private Object stage;
            private TransactionTags transactionState;
            private Object parameters;
            public WaitingForCard(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, int attempts, Object options, Object extras) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.attempts = attempts;
                this.options = options;
                this.extras = extras;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public int getAttempts() { return attempts; }
            public Object getOptions() { return options; }
            public Object getExtras() { return extras; }
            public PaymentTransaction getTransaction() { return transaction; }
            public Object getStage() { return stage; }
            public TransactionTags getTransactionState() { return transactionState; }
            public Object getParameters() { return parameters; }
        }
        public static class WaitingForCardRetry extends BaseState {
            private Object bytes;
            private Object extras;
            private Object id;
            private Object parameters;
            private cardreader.Session session;
            private Object stage;
            private PaymentTransaction transaction;
            private TransactionTags transactionState;
            public WaitingForCardRetry(Object bytes, Object extras, Object id, Object parameters, cardreader.Session session, Object stage, PaymentTransaction transaction, TransactionTags transactionState) {
                this.bytes = bytes;
                this.extras = extras;
                this.id = id;
                this.parameters = parameters;
                this.session = session;
                this.stage = stage;
                this.transaction = transaction;
                this.transactionState = transactionState;
            }
            public Object getBytes() { return bytes; }
            public Object getExtras() { return extras; }
            public Object getId() { return id; }
            public Object getParameters() { return parameters; }
            public cardreader.Session getSession() { return session; }
            public Object getStage() { return stage; }
            public PaymentTransaction getTransaction() { return transaction; }
            public TransactionTags getTransactionState() { return transactionState; }
        }
        public static class WaitingForRetry extends BaseState implements payment.CardState {
            private Object reader;
            private cardreader.Session session;
            private Object settings;
            private PaymentTransaction payment;
            private int attempts;
            private Object card;
            public WaitingForRetry(Object reader, cardreader.Session session, Object settings, PaymentTransaction payment, int attempts, Object card) {
                this.reader = reader;
                this.session = session;
                this.settings = settings;
                this.payment = payment;
                this.attempts = attempts;
                this.card = card;
            }
            public Object getReader() { return reader; }
            public cardreader.Session getSession() { return session; }
            public Object getSettings() { return settings; }
            public PaymentTransaction getPayment() { return payment; }
            public int getAttempts() { return attempts; }
            public Object getCard() { return card; }
        }
        public static class ConnectedState extends BaseState implements ReaderState.Connected {
            private final CardReaderInfo device;
            private final CardReader snapshot;
            private final ReaderConfig configuration;
            public ConnectedState(CardReaderInfo device, CardReader snapshot, ReaderConfig configuration) {
                this.device = device;
                this.snapshot = snapshot;
                this.configuration = configuration;
            }
            public CardReaderInfo getDevice() { return device; }
            public CardReader getSnapshot() { return snapshot; }
            public ReaderConfig getConfiguration() { return configuration; }
        }
        public static class StatusFetchedState extends BaseState {
            private final CardReaderInfo readerInfo;
            private final CardReader status;
            private final ReaderConfig session;
            public StatusFetchedState(CardReaderInfo readerInfo, CardReader status, ReaderConfig session) {
                this.readerInfo = readerInfo;
                this.status = status;
                this.session = session;
            }
            public CardReaderInfo getReaderInfo() { return readerInfo; }
            public CardReader getStatus() { return status; }
            public ReaderConfig getSession() { return session; }
        }
        public static class CheckingCardStatusState extends BaseState {
            private final CardReaderInfo readerInfo;
            private final CardReader status;
            private final ReaderConfig session;
            private final PaymentTransaction transaction;
            private final ReaderCommand result;
            private final PaymentSessionDetails details;
            public CheckingCardStatusState(CardReaderInfo readerInfo, CardReader status, ReaderConfig session, PaymentTransaction transaction, ReaderCommand result, PaymentSessionDetails details) {
                this.readerInfo = readerInfo;
                this.status = status;
                this.session = session;
                this.transaction = transaction;
                this.result = result;
                this.details = details;
            }
            public CardReaderInfo getReaderInfo() { return readerInfo; }
            public CardReader getStatus() { return status; }
            public ReaderConfig getSession() { return session; }
            public PaymentTransaction getTransaction() { return transaction; }
            public ReaderCommand getResult() { return result; }
            public PaymentSessionDetails getDetails() { return details; }
        }
        public static class CheckingCardBeforeTransactionState extends BaseState {
            private final CardReaderInfo readerInfo;
            private final CardReader status;
            private final ReaderConfig session;
            private final PaymentTransaction transaction;
            private final List<byte[]> payload;
            private final String context;
            private final Container pendingFailure;
            private final PaymentError pendingRejection;
            public CheckingCardBeforeTransactionState(CardReaderInfo readerInfo, CardReader status, ReaderConfig session, PaymentTransaction transaction, List<byte[]> payload, String context, Container pendingFailure, PaymentError pendingRejection) {
                this.readerInfo = readerInfo;
                this.status = status;
                this.session = session;
                this.transaction = transaction;
                this.payload = payload;
                this.context = context;
                this.pendingFailure = pendingFailure;
                this.pendingRejection = pendingRejection;
            }
            public CardReaderInfo getReaderInfo() { return readerInfo; }
            public CardReader getStatus() { return status; }
            public ReaderConfig getSession() { return session; }
            public PaymentTransaction getTransaction() { return transaction; }
            public List<byte[]> getPayload() { return payload; }
            public String getContext() { return context; }
            public Container getPendingFailure() { return pendingFailure; }
            public PaymentError getPendingRejection() { return pendingRejection; }
        }
        public static class TransactionValidationFailedState extends BaseState implements ReaderState.Finished {
            private final CardReaderInfo reader;
            private final CardReader parameters;
            private final ReaderConfig result;
            private final PaymentTransaction transaction;
            public TransactionValidationFailedState(CardReaderInfo reader, CardReader parameters, ReaderConfig result, PaymentTransaction transaction) {
                this.reader = reader;
                this.parameters = parameters;
                this.result = result;
                this.transaction = transaction;
            }
            public CardReaderInfo getReader() { return reader; }
            public CardReader getParameters() { return parameters; }
            public ReaderConfig getResult() { return result; }
            public PaymentTransaction getTransaction() { return transaction; }
        }
        public static class TransactionValidationRestartState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final List<byte[]> signatures;
            public TransactionValidationRestartState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, ReaderCommand pinDetails, List<byte[]> signatures) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.signatures = signatures;
            }
            public CardReaderInfo getReader() { return reader; }
            public CardReader getCardReader() { return cardReader; }
            public ReaderConfig getReaderConfig() { return readerConfig; }
            public PaymentTransaction getTransaction() { return transaction; }
            public ReaderCommand getPinDetails() { return pinDetails; }
            public List<byte[]> getSignatures() { return signatures; }
        }
        public static class TransactionPendingState extends BaseState implements ReaderState.Finished {
            private final CardReaderInfo reader;
            private final CardReader parameters;
            private final ReaderConfig result;
            private final PaymentTransaction transaction;
            public TransactionPendingState(CardReaderInfo reader, CardReader parameters, ReaderConfig result, PaymentTransaction transaction) {
                this.reader = reader;
                this.parameters = parameters;
                this.result = result;
                this.transaction = transaction;
            }
            public CardReaderInfo getReader() { return reader; }
            public CardReader getParameters() { return parameters; }
            public ReaderConfig getResult() { return result; }
            public PaymentTransaction getTransaction() { return transaction; }
        }
        public static class TransactionRejectedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final PaymentError error;
            private final boolean onlineRequired;
            private final ReaderCommand pinDetails;
            public TransactionRejectedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, PaymentError error, boolean onlineRequired, ReaderCommand pinDetails) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.error = error;
                this.onlineRequired = onlineRequired;
                this.pinDetails = pinDetails;
            }
            // Bit 0x40 of mask leaves the reader command out.
            public TransactionRejectedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, PaymentError error, boolean onlineRequired, ReaderCommand pinDetails, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this(reader, cardReader, readerConfig, transaction, error, onlineRequired, (mask & 0x40) != 0 ? null : pinDetails);
            }
            public CardReaderInfo getReader() { return reader; }
            public CardReader getCardReader() { return cardReader; }
            public ReaderConfig getReaderConfig() { return readerConfig; }
            public PaymentTransaction getTransaction() { return transaction; }
            public PaymentError getError() { return error; }
            public boolean isOnlineRequired() { return onlineRequired; }
            public ReaderCommand getPinDetails() { return pinDetails; }
        }
        public static class AuthorizingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final List<byte[]> signatures;
            private final boolean valid;
            public AuthorizingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, ReaderCommand pinDetails, List<byte[]> signatures, boolean valid) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.signatures = signatures;
                this.valid = valid;
            }
            // Bit 0x40 of mask gives valid its default, false.
            public AuthorizingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, ReaderCommand pinDetails, List<byte[]> signatures, boolean valid, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this(reader, cardReader, readerConfig, transaction, pinDetails, signatures, (mask & 0x40) == 0 && valid);
            }
            public CardReaderInfo getReader() { return reader; }
            public CardReader getCardReader() { return cardReader; }
            public ReaderConfig getReaderConfig() { return readerConfig; }
            public PaymentTransaction getTransaction() { return transaction; }
            public ReaderCommand getPinDetails() { return pinDetails; }
            public List<byte[]> getSignatures() { return signatures; }
            public boolean isValid() { return valid; }
        }
        public static class ConfigurationPendingState extends BaseState implements ReaderState.Unconfigured {
            private final CardReaderInfo reader;
            public ConfigurationPendingState(CardReaderInfo reader) {
                this.reader = reader;
            }
            public CardReaderInfo getReader() { return reader; }
        }
        public static class UpdateAppliedState extends BaseState implements ReaderState.Finished {
            private final CardReaderInfo reader;
            private final CardReader parameters;
            private final ReaderConfig result;
            public UpdateAppliedState(CardReaderInfo reader, CardReader parameters, ReaderConfig result) {
                this.reader = reader;
                this.parameters = parameters;
                this.result = result;
            }
            public CardReaderInfo getReader() { return reader; }
            public CardReader getParameters() { return parameters; }
            public ReaderConfig getResult() { return result; }
        }
        public static class IdentifyingReaderState extends BaseState {
            public static final IdentifyingReaderState INSTANCE = new IdentifyingReaderState();
            private IdentifyingReaderState() {
            }
        }
        // end of V1 driver states

        // INITIAL MODE =======================================================================

        private BaseState() {
        }

        // Overload taking the constructor marker; delegates to the private constructor
        public BaseState(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            // The marker argument is never read. This constructor only forwards to the private
            // one.
            this();
        }

        /**
         * The state has no fields, so one shared INSTANCE is enough. With the constructor private,
         * INSTANCE is the only object of this class, and an identity comparison against it is
         * reliable. The other field-less states below follow the same pattern.
         */
        public final static class AttachedToTransportState extends BaseState implements ReaderState.Attached {
            public final static AttachedToTransportState INSTANCE = new AttachedToTransportState();

            private AttachedToTransportState() {
                super();
            }

            @Override
            public String toString() {
                return "AttachedToTransport";
            }
        }

        public final static class ConnectingState extends BaseState implements ReaderState.Attached {
            public final static ConnectingState INSTANCE = new ConnectingState();

            private ConnectingState() {
                super();
            }

            @Override
            public String toString() {
                return "Connecting";
            }
        }

        /**
         * The reader is in the middle of disconnecting. PairingFailedState and
         * CheckValueTimeoutState are classified as ReaderState.Disconnecting too.
         * CheckValueRejectedState stays Attached.
         */
        public final static class DisconnectingState extends BaseState implements ReaderState.Disconnecting {
            public final static DisconnectingState INSTANCE = new DisconnectingState();

            private DisconnectingState() {
                super();
            }

            @Override
            public String toString() {
                return "Disconnecting";
            }
        }

        /**
         * This is the only state here that implements ReaderState.Disconnected.
         */
        public final static class DisconnectedState extends BaseState implements ReaderState.Disconnected {
            public final static DisconnectedState INSTANCE = new DisconnectedState();

            private DisconnectedState() {
                super();
            }

            @Override
            public String toString() {
                return "Disconnected";
            }
        }

        // PAIRING MODE =======================================================================

        public final static class UnauthorizedState extends BaseState implements ReaderState.Attached {
            /**
             * Classified as Attached, the same as ConnectingState and the pairing steps, so an
             * Attached check alone does not tell whether pairing has finished.
             */
            public final static UnauthorizedState INSTANCE = new UnauthorizedState();

            private UnauthorizedState() {
                super();
            }

            @Override
            public String toString() {
                return "Unauthorized";
            }
        }

        /**
         * Holds the Crypter for the key check. There is no singleton, because each verification
         * carries its own key.
         */
        public final static class VerifyKeyState extends BaseState implements ReaderState.Attached {
            private final Crypter crypter;

            public VerifyKeyState(Crypter crypter) {
                super();
                this.crypter = crypter;
            }

            /**
             * Returns the same Crypter reference the constructor received.
             */
            public final Crypter getKey() {
                return crypter;
            }

            @Override
            public String toString() {
                return "VerifyKey";
            }
        }

        /**
         * Shares ReaderState.Invalid with InvalidState, so an Invalid check matches both.
         */
        public final static class InvalidKeyState extends BaseState implements ReaderState.Invalid {
            public final static InvalidKeyState INSTANCE = new InvalidKeyState();

            private InvalidKeyState() {
                super();
            }

            @Override
            public String toString() {
                return "InvalidKey";
            }
        }

        public final static class NonceSharedState extends BaseState implements ReaderState.Attached {
            /**
             * The array is kept by reference, not copied. getBytes hands out that same array, so a
             * change made by the caller or by any reader of the state alters the state's contents.
             */
            private final byte[] bytes;

            public NonceSharedState(byte[] bytes) {
                super();
                this.bytes = bytes;
            }

            public final byte[] getBytes() {
                return bytes;
            }

            @Override
            public String toString() {
                return "NonceShared";
            }
        }

        public final static class ConfirmSharedState extends BaseState implements ReaderState.Attached {
            /**
             * The byte array is held by reference, as in NonceSharedState.
             */
            private final byte[] bytes;

            public ConfirmSharedState(byte[] bytes) {
                super();
                this.bytes = bytes;
            }

            public final byte[] getBytes() {
                return bytes;
            }

            @Override
            public String toString() {
                return "ConfirmShared";
            }
        }

        public final static class PairingStartedState extends BaseState implements ReaderState.Attached {
            private final byte type;
            /**
             * The byte array is held by reference, as in NonceSharedState. The type byte is stored
             * alongside it.
             */
            private final byte[] bytes;

            public PairingStartedState(byte type, byte[] bytes) {
                super();
                this.type = type;
                this.bytes = bytes;
            }

            public final byte[] getBytes() {
                return bytes;
            }

            @Override
            public String toString() {
                return "PairingStarted";
            }
        }

        public final static class PairingFinishedState extends BaseState implements ReaderState.Attached {
            public final static PairingFinishedState INSTANCE = new PairingFinishedState();

            private PairingFinishedState() {
                super();
            }

            @Override
            public String toString() {
                return "PairingFinished";
            }
        }

        /**
         * Classified as Disconnecting rather than Invalid, so a failed pairing is handled like a
         * connection that is closing.
         */
        public final static class PairingFailedState extends BaseState implements ReaderState.Disconnecting {
            public final static PairingFailedState INSTANCE = new PairingFailedState();

            private PairingFailedState() {
                super();
            }

            @Override
            public String toString() {
                return "PairingFailed";
            }
        }

        /**
         * Classified as Disconnecting, while a rejected check value stays Attached.
         */
        public final static class CheckValueTimeoutState extends BaseState implements ReaderState.Disconnecting {
            public final static CheckValueTimeoutState INSTANCE = new CheckValueTimeoutState();

            private CheckValueTimeoutState() {
                super();
            }

            @Override
            public String toString() {
                return "CheckValueTimeout";
            }
        }

        /**
         * Remains Attached, unlike CheckValueTimeoutState, which is Disconnecting.
         */
        public final static class CheckValueRejectedState extends BaseState implements ReaderState.Attached {
            public final static CheckValueRejectedState INSTANCE = new CheckValueRejectedState();

            private CheckValueRejectedState() {
                super();
            }

            @Override
            public String toString() {
                return "CheckValueRejected";
            }
        }

        public final static class CheckValueConfirmedState extends BaseState implements ReaderState.Attached {
            public final static CheckValueConfirmedState INSTANCE = new CheckValueConfirmedState();

            private CheckValueConfirmedState() {
                super();
            }

            @Override
            public String toString() {
                return "CheckValueConfirmed";
            }
        }

        public final static class DisplayingCheckValueState extends BaseState implements ReaderState.Attached {
            public final static DisplayingCheckValueState INSTANCE = new DisplayingCheckValueState();

            private DisplayingCheckValueState() {
                super();
            }

            @Override
            public String toString() {
                return "DisplayingCheckValue";
            }
        }

        /**
         * Carries a byte payload, held by reference, and is ReaderState.Sleeping. DeepSleepState
         * and FallingInSleepState are field-less ReaderState.Asleep singletons.
         */
        public final static class SleepingState extends BaseState implements ReaderState.Sleeping {
            private final byte[] bytes;

            public SleepingState(byte[] bytes) {
                super();
                this.bytes = bytes;
            }

            public final byte[] getBytes() {
                return bytes;
            }

            @Override
            public String toString() {
                return "Sleeping";
            }
        }

        public final static class DeepSleepState extends BaseState implements ReaderState.Asleep {
            public final static DeepSleepState INSTANCE = new DeepSleepState();

            private DeepSleepState() {
                super();
            }

            @Override
            public String toString() {
                return "DeepSleep";
            }
        }

        public final static class FallingInSleepState extends BaseState implements ReaderState.Asleep {
            public final static FallingInSleepState INSTANCE = new FallingInSleepState();

            private FallingInSleepState() {
                super();
            }

            @Override
            public String toString() {
                return "FallingInSleep";
            }
        }

        /**
         * One of two Waking states. Both carry a byte array held by reference.
         */
        public final static class WakingUpState extends BaseState implements ReaderState.Waking {
            private final byte[] bytes;

            public WakingUpState(byte[] bytes) {
                super();
                this.bytes = bytes;
            }

            public final byte[] getBytes() {
                return bytes;
            }

            @Override
            public String toString() {
                return "WakingUp";
            }
        }

        public final static class InitialState extends BaseState implements ReaderState.Initial {

            public final static InitialState INSTANCE = new InitialState();

            private InitialState() {
                super();
            }

            @Override
            public String toString() {
                return "Initial";
            }
        }

        /**
         * Shares ReaderState.Waking with WakingUpState, and its byte array is likewise not copied.
         */
        public final static class AwaitingAwakeState extends BaseState implements ReaderState.Waking {
            private final byte[] bytes;

            public AwaitingAwakeState(byte[] bytes) {
                super();
                this.bytes = bytes;
            }

            public final byte[] getBytes() {
                return bytes;
            }

            @Override
            public String toString() {
                return "AwaitingAwake";
            }
        }

        // CONFIGURATION MODE =======================================================================

        public final static class NotConfiguredState extends BaseState implements ReaderState.Unconfigured {
            /**
             * NotConfiguredState and EnableBarcodeScannerState are both ReaderState.Unconfigured.
             */
            private final CardReaderInfo reader;

            public NotConfiguredState(CardReaderInfo reader) {
                super();
                this.reader = reader;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public String toString() {
                return "NotConfigured";
            }
        }

        /**
         * Does not extend BaseState. It implements ConfigurationFailureEvent directly, and
         * getReader and getError come from that interface.
         */
        public final static class ConfigurationFailedState implements ConfigurationFailureEvent {

            private final CardReaderInfo reader;
            private final ConfigurationError error;

            public ConfigurationFailedState(
                    CardReaderInfo reader,
                    ConfigurationError error
            ) {
                this.reader = reader;
                this.error = error;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ConfigurationError getError() {
                return error;
            }

            @Override
            public String toString() {
                // getError().name() dereferences the error, so a state built with a null error
                // throws NullPointerException from toString.
                return "ConfigurationFailed(" + getError().name() + ")";
            }
        }

        /**
         * A Busy state outside BaseState. It also carries a message next to the error.
         */
        public final static class ConfigurationFailingState implements ReaderState.Busy {
            /** The pinpad driver's name for message. */
            public String getText() {
                return message;
            }


            private final CardReaderInfo reader;
            private final ConfigurationError error;
            private final String message;

            public ConfigurationFailingState(
                    CardReaderInfo reader,
                    ConfigurationError error,
                    String message
            ) {
                this.reader = reader;
                this.error = error;
                this.message = message;
            }

            public final String getMessage() {
                return message;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            /**
             * This getError is the class's own method, not an interface override as in
             * ConfigurationFailedState. Callers need the concrete type to reach it.
             */
            public final ConfigurationError getError() {
                return error;
            }

            @Override
            public String toString() {
                // Reads the field directly. A null error makes toString throw
                // NullPointerException, the same as in ConfigurationFailedState.
                return "ConfigurationFailing(" + error.name() + ")";
            }
        }

        /**
         * Terminal result of configuration communication. The names of the getters differ from
         * what they return.
         */
        public final static class ConfigurationCommunicationFinishedState extends BaseState implements ConfigurationFinishEvent {

            private final CardReaderInfo reader;
            private final Map<String, SerializableRecord> readers;
            private final UpdateStatus updateStatus;
            private final PinBypassSupport pinBypassSupport;

            public ConfigurationCommunicationFinishedState(
                    CardReaderInfo reader,
                    Map<String, ? extends SerializableRecord> readers,
                    UpdateStatus updateStatus,
                    PinBypassSupport pinBypassSupport
            ) {
                super();
                this.reader = reader;
                // This cast is unchecked and only widens the static type. The caller's map is
                // stored as is, not copied. Later changes by the caller show through getReaders.
                // Putting a value through getReaders could insert a SerializableRecord subtype the
                // caller's map was not declared for, so treat the returned map as read-only.
                this.readers = (Map<String, SerializableRecord>) readers;
                this.updateStatus = updateStatus;
                this.pinBypassSupport = pinBypassSupport;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public Map<String, SerializableRecord> getReaders() {
                return readers;
            }

            /**
             * Returns the UpdateStatus passed as updateStatus.
             */
            @Override
            public UpdateStatus getResult() {
                return updateStatus;
            }

            @Override
            public String toString() {
                return "ConfigurationCommunicationFinished";
            }

            /**
             * Returns the PinBypassSupport passed as pinBypassSupport.
             */
            @Override
            public PinBypassSupport getSummary() {
                return pinBypassSupport;
            }
        }

        public final static class ConfigurationResultState extends BaseState implements ConfigurationResultEvent {
            /** The pinpad driver's name for configuration. */
            public TimedPayload getConfiguration() {
                return configuration;
            }

            /** The pinpad driver's name for reader. */
            public CardReaderInfo getId() {
                return reader;
            }


            private final CardReaderInfo reader;
            private final TimedPayload configuration;
            /**
             * The result arrays are held in the caller's list as given, not copied.
             */
            private final List<byte[]> results;
            private final String readerId;

            public ConfigurationResultState(
                    CardReaderInfo reader,
                    TimedPayload configuration,
                    List<byte[]> results,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.configuration = configuration;
                this.results = results;
                this.readerId = readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public String getReaderId() {
                return readerId;
            }

            @Override
            public TimedPayload getConfig() {
                return configuration;
            }

            @Override
            public List<byte[]> getResults() {
                return results;
            }

            @Override
            public String toString() {
                return "ConfigurationResult";
            }
        }

        /**
         * Configuration batch: commands and results are both the caller's lists, held by
         * reference.
         */
        public final static class ConfigurationBatchState extends BaseState implements BatchedConfigurationEvent {
            /** The pinpad driver's name for configuration. */
            public TimedPayload getSteps() {
                return configuration;
            }

            /** The pinpad driver's name for commands. */
            public List<Command> getPending() {
                return commands;
            }

            /** The pinpad driver's name for results. */
            public List<byte[]> getReplies() {
                return results;
            }

            /** The pinpad driver's name for readerId. */
            public String getContinuation() {
                return readerId;
            }


            private final CardReaderInfo reader;
            private final TimedPayload configuration;
            private final List<Command> commands;
            private final List<byte[]> results;
            private final String readerId;

            public ConfigurationBatchState(
                    CardReaderInfo reader,
                    TimedPayload configuration,
                    List<? extends Command> commands,
                    List<byte[]> results,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.configuration = configuration;
                // Same unchecked widening as the readers map in
                // ConfigurationCommunicationFinishedState. The list is shared with the caller and
                // should not be added to through getCommands.
                this.commands = (List<Command>) commands;
                this.results = results;
                this.readerId = readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public String getReaderId() {
                return readerId;
            }

            @Override
            public List<Command> getCommands() {
                return commands;
            }

            @Override
            public List<byte[]> getResults() {
                return results;
            }

            public TimedPayload getConfiguration() {
                return configuration;
            }

            @Override
            public String toString() {
                return "ConfigurationBatch";
            }
        }

        /**
         * Configuration has started (ConfigurationStartEvent). ConfigurationStartingState before
         * it is ReaderState.Busy instead.
         */
        public final static class ConfigurationStartedState extends BaseState implements ConfigurationStartEvent {
            /** The pinpad driver's name for configuration. */
            public TimedPayload getConfiguration() {
                return configuration;
            }


            private final CardReaderInfo reader;

            private final TimedPayload configuration;

            public ConfigurationStartedState(
                    CardReaderInfo reader,
                    TimedPayload configuration
            ) {
                super();
                this.reader = reader;
                this.configuration = configuration;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public TimedPayload getConfig() {
                return configuration;
            }

            @Override
            public String toString() {
                return "ConfigurationStarted";
            }
        }

        /**
         * Classified as Busy while configuration is being started. It carries a name next to the
         * configuration.
         */
        public final static class ConfigurationStartingState extends BaseState implements ReaderState.Busy {

            private final CardReaderInfo reader;
            private final String name;
            private final TimedPayload configuration;

            public ConfigurationStartingState(
                    CardReaderInfo reader,
                    String name,
                    TimedPayload configuration
            ) {
                super();
                this.reader = reader;
                this.name = name;
                this.configuration = configuration;
            }

            public final String getName() {
                return name;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final TimedPayload getConfiguration() {
                return configuration;
            }

            @Override
            public String toString() {
                return "ConfigurationStarting";
            }
        }

        /**
         * Classified as Unconfigured, like NotConfiguredState, even though it holds a
         * configuration.
         */
        public final static class EnableBarcodeScannerState extends BaseState implements ReaderState.Unconfigured {
            private final CardReaderInfo reader;
            private final String name;
            private final TimedPayload configuration;

            public EnableBarcodeScannerState(
                    CardReaderInfo reader,
                    String name,
                    TimedPayload configuration
            ) {
                super();
                this.reader = reader;
                this.name = name;
                this.configuration = configuration;
            }

            public final String getName() {
                return name;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            /** The pinpad driver's name for name (the scanner the connected message names). */
            public final String getScanner() {
                return name;
            }

            /** The pinpad driver's name for configuration. */
            public final TimedPayload getConnection() {
                return configuration;
            }

            public final TimedPayload getConfiguration() {
                return configuration;
            }

            @Override
            public String toString() {
                return "EnableBarcodeScanner";
            }
        }

        public final static class UnknownState extends BaseState implements ReaderState.Unknown {

            public final static UnknownState INSTANCE = new UnknownState();

            private UnknownState() {
                super();
            }

            @Override
            public String toString() {
                return "Unknown";
            }
        }

        /**
         * Busy state outside BaseState. It carries the CardReader next to the reader info and
         * config.
         */
        public final static class FetchingCardPresenceStatsState implements ReaderState.Busy {

            private final CardReaderInfo reader;
            private final ReaderConfig readerConfig;
            private final CardReader cardReader;

            public FetchingCardPresenceStatsState(
                    CardReaderInfo reader,
                    ReaderConfig readerConfig,
                    CardReader cardReader
            ) {
                this.reader = reader;
                this.readerConfig = readerConfig;
                this.cardReader = cardReader;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final CardReader getCardReader() {
                return cardReader;
            }

            public final ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "FetchingCardPresenceStats";
            }
        }

        /**
         * Busy state outside BaseState, with the same fields as FetchingCardPresenceStatsState.
         */
        public final static class FetchingBatteryStatsState implements ReaderState.Busy {

            private final CardReaderInfo reader;
            private final ReaderConfig readerConfig;
            private final CardReader cardReader;

            public FetchingBatteryStatsState(
                    CardReaderInfo reader,
                    ReaderConfig readerConfig,
                    CardReader cardReader
            ) {
                this.reader = reader;
                this.readerConfig = readerConfig;
                this.cardReader = cardReader;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final CardReader getCardReader() {
                return cardReader;
            }

            public final ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "FetchingBatteryStats";
            }
        }

        /**
         * Implements UpdateEvent.Batch directly without extending BaseState. Its lists are shared
         * with the caller.
         */
        public final static class FetchUpdateDescriptorsBatchState implements UpdateEvent.Batch {
            /** The pinpad driver's name for readerConfig. */
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            /** The pinpad driver's name for commands. */
            public List<Command> getPending() {
                return commands;
            }

            /** The pinpad driver's name for results. */
            public List<byte[]> getReplies() {
                return results;
            }

            /** The pinpad driver's name for readerId. */
            public String getContinuation() {
                return readerId;
            }

            private final CardReaderInfo reader;
            private final ReaderConfig readerConfig;
            private final List<Command> commands;
            private final List<byte[]> results;
            private final String readerId;

            public FetchUpdateDescriptorsBatchState(
                    CardReaderInfo reader,
                    ReaderConfig readerConfig,
                    List<? extends Command> commands,
                    List<byte[]> results,
                    String readerId
            ) {
                this.reader = reader;
                this.readerConfig = readerConfig;
                // Unchecked widening of the caller's list. It is shared, not copied, and should be
                // treated as read-only.
                this.commands = (List<Command>) commands;
                this.results = results;
                this.readerId = readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public String getReaderId() {
                return readerId;
            }

            @Override
            public List<Command> getCommands() {
                return commands;
            }

            @Override
            public List<byte[]> getResults() {
                return results;
            }

            @Override
            public ReaderConfig getUpdateState() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "FetchUpdateDescriptorsBatch";
            }
        }

        /**
         * Implements UpdateEvent.Marker directly without extending BaseState.
         */
        public final static class FetchUpdateDescriptorsState implements UpdateEvent.Marker {
            /** The pinpad driver's name for readerConfig. */
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            private final CardReaderInfo reader;
            private final ReaderConfig readerConfig;

            public FetchUpdateDescriptorsState(
                    CardReaderInfo reader,
                    ReaderConfig readerConfig
            ) {
                this.reader = reader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderConfig getUpdateState() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "FetchUpdateDescriptors";
            }
        }

        // CONFIGURED MODE ===================================================================================

        public final static class ConfiguredState extends BaseState implements ReaderState.Configured {

            /**
             * Configured, but not Ready or Transacting. Code that checks for
             * PaymentState.Transacting does not match this state.
             */
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public ConfiguredState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "Configured";
            }
        }

        /**
         * Implements both ReaderState.Ready and PaymentState.Transacting. SwitchingToReadyState
         * implements only Ready, so a Transacting check matches this state but not the switching
         * one.
         */
        public final static class ReadyState extends BaseState implements ReaderState.Ready, PaymentState.Transacting, PaymentReaderState.Ready, PaymentReaderState.Reader {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public ReadyState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "Ready";
            }
        }

        /**
         * Only ReaderState.Ready, not Transacting. It carries a name next to the reader fields.
         */
        public final static class SwitchingToReadyState extends BaseState implements ReaderState.Ready {
            /** The pinpad driver's name for name. */
            public String getText() {
                return name;
            }


            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final String name;

            public SwitchingToReadyState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    String name
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.name = name;
            }

            public final String getName() {
                return name;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "SwitchingToReady";
            }
        }

        /**
         * Implements AwaitingAmount and Transacting. SwitchingToWaitingForAmountState is
         * AwaitingAmount only.
         */
        public final static class WaitingForAmountState extends BaseState implements ReaderState.AwaitingAmount, PaymentState.Transacting, PaymentReaderState.Ready, PaymentReaderState.Reader {

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public WaitingForAmountState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "WaitingForAmount";
            }
        }

        /**
         * AwaitingAmount without Transacting. It carries a name.
         */
        public final static class SwitchingToWaitingForAmountState extends BaseState implements ReaderState.AwaitingAmount {
            /** The pinpad driver's name for name. */
            public String getText() {
                return name;
            }


            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final String name;

            public SwitchingToWaitingForAmountState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    String name
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.name = name;
            }

            public final String getName() {
                return name;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "SwitchingToWaitingForAmount";
            }
        }

        /**
         * ReaderState.Updating, not an UpdateState. It carries a name.
         */
        public final static class SwitchingToUpdatingState extends BaseState implements ReaderState.Updating {
            /** The pinpad driver's name for name. */
            public String getText() {
                return name;
            }


            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final String name;

            public SwitchingToUpdatingState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    String name
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.name = name;
            }

            public final String getName() {
                return name;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "SwitchingToUpdating";
            }
        }

        /**
         * UpdateBatching, UpdateBatch, UpdateStarted and UpdateFailed all count as
         * PaymentState.Transacting. The Pending update states (Reconnecting, Applying, Rebooting)
         * do not.
         */
        public static final class UpdateBatchingState extends BaseState implements UpdateState.Running, PaymentState.Transacting {
            /** The pinpad driver's name for transaction. */
            public PaymentTransaction getTransactionDetails() {
                return transaction;
            }


            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Command.CommandBuilder selection;
            private final PaymentTransaction transaction;

            public UpdateBatchingState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    Command.CommandBuilder selection,
                    PaymentTransaction transaction
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.selection = selection;
                this.transaction = transaction;
            }

            // Default-argument overload: bit 0x10 leaves the transaction unset
            public UpdateBatchingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, Command.CommandBuilder selection, PaymentTransaction transaction, int defaults, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                // Bit n of defaults stands for the parameter at zero-based position n. 0x10 is 1
                // << 4, which is transaction, the fifth parameter. With defaults 0x10, or 0x30,
                // the transaction becomes null. With defaults 0 the passed value is kept, even if
                // it is null. No other bit changes any argument here.
                this(reader, cardReader, readerConfig, selection, (defaults & 0x10) != 0 ? null : transaction);
            }

            public final Command.CommandBuilder getSelection() {
                return selection;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            /**
             * Null when the state was built through the default-argument constructor with bit 0x10
             * set.
             */
            public final PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                // This reads getCardReader().getEvents(). A state built with a null cardReader
                // therefore throws NullPointerException as soon as it is logged or printed.
                return "UpdateBatching [" + getCardReader().getEvents() + "]";
            }
        }

        /**
         * A Running update state. It has no selection or transaction, unlike UpdateBatchingState.
         */
        public static final class UpdateBatchState extends BaseState implements UpdateState.Running, PaymentState.Transacting {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public UpdateBatchState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                // Needs a non-null cardReader, as in UpdateBatchingState, or toString throws
                // NullPointerException.
                return "UpdateBatch [" + getCardReader().getEvents() + "]";
            }
        }

        public static final class UpdateStartedState extends BaseState implements UpdateState.Running, PaymentState.Transacting {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public UpdateStartedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                // Needs a non-null cardReader, or printing this state throws NullPointerException.
                return "UpdateStarted [" + getCardReader().getEvents() + "]";
            }
        }

        /**
         * UpdateState.Failed that is still Transacting. The failure comes from getFailure.
         */
        public static final class UpdateFailedState extends BaseState implements UpdateState.Failed, PaymentState.Transacting {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final UpdateReaderError failure;

            public UpdateFailedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    UpdateReaderError failure
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.failure = failure;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public UpdateReaderError getFailure() {
                return failure;
            }

            @Override
            public String toString() {
                // Needs a non-null cardReader, or printing this state throws NullPointerException.
                return "UpdateFailed [" + getCardReader().getEvents() + "]";
            }
        }

        /**
         * UpdateReconnecting, UpdateApplying and UpdateRebooting are UpdateState.Pending and not
         * Transacting.
         */
        public static final class UpdateReconnectingState extends BaseState implements UpdateState.Pending {

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public UpdateReconnectingState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "UpdateReconnecting";
            }
        }

        public static final class UpdateApplyingState extends BaseState implements UpdateState.Pending {

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public UpdateApplyingState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "UpdateApplying";
            }
        }

        /**
         * Pending state that carries the command builder for the reboot.
         */
        public static final class UpdateRebootingState extends BaseState implements UpdateState.Pending {
            /** The pinpad driver's name for rebootCommand. */
            public Command.CommandBuilder getAccessibilityMode() {
                return rebootCommand;
            }


            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Command.CommandBuilder rebootCommand;

            public UpdateRebootingState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    Command.CommandBuilder rebootCommand
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.rebootCommand = rebootCommand;
            }

            public final Command.CommandBuilder getRebootCommand() {
                return rebootCommand;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "UpdateRebooting";
            }
        }

        /**
         * First state that holds a PaymentTransaction (PaymentState.Started).
         */
        public static final class TransactionStartedState extends BaseState implements PaymentState.Transaction {

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public TransactionStartedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionStarted";
            }
        }

        /**
         * Plain PaymentState. It has the same fields as SelectingAccessibilityModeState, but its
         * accessibility getters are its own methods, not interface overrides.
         */
        public static final class TransactionStoppingToSelectAccessibilityModeState extends BaseState implements PaymentState {
            /** The pinpad driver's name for accessibilityModes. */
            public List<AccessibilityMode> getSelectedMode() {
                return accessibilityModes;
            }

            /** The pinpad driver's name for accessibilityMode. */
            public AccessibilityMode getModes() {
                return accessibilityMode;
            }


            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final AccessibilityMode accessibilityMode;
            private final List<AccessibilityMode> accessibilityModes;

            public TransactionStoppingToSelectAccessibilityModeState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    AccessibilityMode accessibilityMode,
                    List<? extends AccessibilityMode> accessibilityModes
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.accessibilityMode = accessibilityMode;
                // Unchecked widening. The list is shared with the caller, so adding a different
                // AccessibilityMode subtype through the getter could break the caller's
                // element type.
                this.accessibilityModes = (List<AccessibilityMode>) accessibilityModes;
            }

            /**
             * The caller's list, widened unchecked in the constructor. It is not copied.
             */
            public final List<AccessibilityMode> getAccessibilityModes() {
                return accessibilityModes;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionStoppingToSelectAccessibilityMode";
            }

            public final AccessibilityMode getAccessibilityMode() {
                return accessibilityMode;
            }
        }

        /**
         * PaymentState.AccessibilitySelection. The mode and options getters here are interface
         * overrides.
         */
        public static final class SelectingAccessibilityModeState extends BaseState implements PaymentState.AccessibilitySelection {

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final AccessibilityMode accessibilityMode;
            private final List<AccessibilityMode> accessibilityModes;

            public SelectingAccessibilityModeState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    AccessibilityMode accessibilityMode,
                    List<? extends AccessibilityMode> accessibilityModes
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.accessibilityMode = accessibilityMode;
                // Same shared, unchecked list as in
                // TransactionStoppingToSelectAccessibilityModeState.
                this.accessibilityModes = (List<AccessibilityMode>) accessibilityModes;
            }

            @Override
            public List<AccessibilityMode> getAccessibilityModes() {
                return accessibilityModes;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "SelectingAccessibilityMode";
            }

            @Override
            public AccessibilityMode getAccessibilityMode() {
                return accessibilityMode;
            }
        }

        /**
         * Plain PaymentState outside BaseState. The installments list is held by reference, and
         * the error may sit next to the message.
         */
        public final static class ShowingWaitingForInstallmentMessageState implements PaymentState {
            /** The pinpad driver's name for message. */
            public String getDisplayMessage() {
                return message;
            }

            /** The pinpad driver's name for message. */
            public String getText() {
                return message;
            }


            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<InstallmentOption> installments;
            private final String message;
            private final PaymentError error;

            public ShowingWaitingForInstallmentMessageState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<InstallmentOption> installments,
                    String message,
                    PaymentError error
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.installments = installments;
                this.message = message;
                this.error = error;
            }

            public final PaymentError getError() {
                return error;
            }

            public final String getMessage() {
                return message;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "ShowingWaitingForInstallmentMessage";
            }

            public final List<InstallmentOption> getInstallments() {
                return installments;
            }
        }

        /**
         * Implements WaitingForInstallment outside BaseState. The installment list is the
         * caller's, held by reference.
         */
        public final static class WaitingForInstallmentState implements WaitingForInstallment {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<InstallmentOption> installments;

            public WaitingForInstallmentState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<InstallmentOption> installments
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.installments = installments;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "WaitingForInstallment";
            }

            @Override
            public List<InstallmentOption> getInstallments() {
                return installments;
            }
        }

        /**
         * Holds the one chosen InstallmentOption. The options list is no longer kept.
         */
        public final static class InstallmentSelectedState implements InstallmentSelected {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final InstallmentOption selectedInstallment;

            public InstallmentSelectedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    InstallmentOption selectedInstallment
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.selectedInstallment = selectedInstallment;
            }

            @Override
            public InstallmentOption getSelectedInstallment() {
                return selectedInstallment;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "InstallmentSelected";
            }
        }

        /**
         * Only this gratuity state carries a timeout and GratuityStatus details. The other
         * gratuity states keep plan, percentage and enabled.
         */
        public final static class GratuityProvidedState implements GratuityProvided {
            /** The pinpad driver's name for plan. */
            public Gratuity getAmountOption() {
                return plan;
            }

            /** The pinpad driver's name for percentage. */
            public int getAttempt() {
                return percentage;
            }

            /** The pinpad driver's name for enabled. */
            public boolean getGratuityFlag() {
                return enabled;
            }


            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Gratuity plan;
            private final int percentage;
            private final boolean enabled;
            private final long timeout;
            private final GratuityStatus details;

            public GratuityProvidedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    Gratuity plan,
                    int percentage,
                    boolean enabled,
                    long timeout,
                    GratuityStatus details
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.plan = plan;
                this.percentage = percentage;
                this.enabled = enabled;
                this.timeout = timeout;
                this.details = details;
            }

            /**
             * Returns the Gratuity plan passed to the constructor. The gratuity states below do
             * the same under the name getCurrency.
             */
            @Override
            public Gratuity getCurrency() {
                return plan;
            }

            @Override
            public int getPercentage() {
                return percentage;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public long getTimeout() {
                return timeout;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public GratuityStatus getGratuityDetails() {
                return details;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "GratuityProvided";
            }
        }

        /**
         * GratuityAware state outside BaseState. Its extra data is a Container, not the
         * GratuityStatus of GratuityProvidedState.
         */
        public final static class WaitingForGratuityState implements PaymentState.GratuityAware, PaymentReaderState.GratuityRequested, PaymentReaderState.Driver {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Gratuity plan;
            private final int percentage;
            private final boolean enabled;
            private final Container details;

            public WaitingForGratuityState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    Gratuity plan,
                    int percentage,
                    boolean enabled,
                    Container details
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.plan = plan;
                this.percentage = percentage;
                this.enabled = enabled;
                this.details = details;
            }

            @Override
            public Gratuity getCurrency() {
                return plan;
            }

            @Override
            public int getPercentage() {
                return percentage;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            /**
             * Returns the Container passed as details.
             */
            public final Container getGratuityInfo() {
                return details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            /** The session's names (PaymentReaderState.GratuityRequested, Identified) for the members above. */
            public Gratuity getOptions() { return plan; }
            public int getAmount() { return percentage; }
            public boolean getSettings() { return enabled; }
            public CardReaderInfo getDevice() { return reader; }

            @Override
            public String toString() {
                return "WaitingForGratuity";
            }
        }

        /**
         * Implements GratuityCancelRequest. It takes an error with the same fields as
         * CancelingGratuityState, but has no getter for it.
         */
        public final static class CancelGratuityRequestedState implements GratuityCancelRequest {

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Gratuity plan;
            private final int percentage;
            private final boolean enabled;
            private final PaymentError error;

            public CancelGratuityRequestedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    Gratuity plan,
                    int percentage,
                    boolean enabled,
                    PaymentError error
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.plan = plan;
                this.percentage = percentage;
                this.enabled = enabled;
                this.error = error;
            }

            @Override
            public Gratuity getCurrency() {
                return plan;
            }

            @Override
            public int getPercentage() {
                return percentage;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "CancelGratuityRequested";
            }
        }

        /**
         * GratuityAware. Unlike CancelGratuityRequestedState, it exposes its error through
         * getError.
         */
        public final static class CancelingGratuityState implements PaymentState.GratuityAware {

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Gratuity plan;
            private final int percentage;
            private final boolean enabled;
            private final PaymentError error;

            public CancelingGratuityState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    Gratuity plan,
                    int percentage,
                    boolean enabled,
                    PaymentError error
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.plan = plan;
                this.percentage = percentage;
                this.enabled = enabled;
                this.error = error;
            }

            /** The pinpad driver's name for error (what a canceled gratuity declines with). */
            public final PaymentError getGratuityInfo() {
                return error;
            }

            @Override
            public Gratuity getCurrency() {
                return plan;
            }

            @Override
            public int getPercentage() {
                return percentage;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final PaymentError getError() {
                return error;
            }

            @Override
            public String toString() {
                return "CancelingGratuity";
            }
        }

        /**
         * GratuityAware and WithError. It carries both the GratuityError and an optional
         * PaymentError.
         */
        public final static class ShowingGratuityErrorMessageState implements PaymentState.GratuityAware, PaymentState.GratuityAware.WithError {
            /** The pinpad driver's name for message. */
            public String getDisplayMessage() {
                return message;
            }

            /** The pinpad driver's name for message. */
            public String getText() {
                return message;
            }


            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Gratuity plan;
            private final int percentage;
            private final boolean enabled;
            private final GratuityError gratuityError;
            private final String message;
            private final PaymentError error;

            public ShowingGratuityErrorMessageState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    Gratuity plan,
                    int percentage,
                    boolean enabled,
                    GratuityError gratuityError,
                    String message,
                    PaymentError error
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.plan = plan;
                this.percentage = percentage;
                this.enabled = enabled;
                this.gratuityError = gratuityError;
                this.message = message;
                this.error = error;
            }

            // Default-argument overload: bit 0x200 leaves the error unset
            public ShowingGratuityErrorMessageState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Gratuity plan, int percentage, boolean enabled, GratuityError gratuityError, String message, PaymentError error, int defaults, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                // 0x200 is 1 << 9, which is error, the tenth parameter. With defaults 0x200 the
                // state gets a null error whatever was passed. With defaults 0 the passed error is
                // kept. No other bit changes any argument.
                this(reader, cardReader, readerConfig, transaction, plan, percentage, enabled, gratuityError, message, (defaults & 0x200) != 0 ? null : error);
            }

            @Override
            public Gratuity getCurrency() {
                return plan;
            }

            @Override
            public int getPercentage() {
                return percentage;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            /**
             * Null when built through the default-argument constructor with bit 0x200 set.
             */
            public final PaymentError getError() {
                return error;
            }

            public final String getMessage() {
                return message;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public GratuityError getGratuityError() {
                return gratuityError;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "ShowingGratuityErrorMessage";
            }
        }

        /**
         * Keeps the plan and GratuityError, but not percentage or enabled.
         */
        public final static class GratuityErrorMessageShownState implements GratuityErrorShown {

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Gratuity plan;
            private final GratuityError gratuityError;

            public GratuityErrorMessageShownState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    Gratuity plan,
                    GratuityError gratuityError
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.plan = plan;
                this.gratuityError = gratuityError;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public GratuityError getGratuityError() {
                return gratuityError;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder().append("GratuityErrorMessageShown[");
                GratuityError error = getGratuityError();
                String kind;
                // instanceof is false for null. A null gratuity error therefore falls through to
                // the throw below, just like an unrecognised kind. Any new GratuityError subtype
                // needs its own branch here, or printing this state throws.
                if (error instanceof GratuityError.TooLow) {
                    kind = "TooLow";
                } else {
                    if (!(error instanceof GratuityError.TooHigh)) {
                        // no branch matched the error kind
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    kind = "TooHigh";
                }
                // For a TooHigh error this yields "GratuityErrorMessageShown[TooHigh]".
                return builder.append(kind).append(']').toString();
            }
        }

        /**
         * ReaderTerminalEvent outside BaseState. It holds plan, percentage and enabled, with no
         * timeout or details.
         */
        public final static class GratuityProvidedDefaultState implements ReaderTerminalEvent {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Gratuity plan;
            private final int percentage;
            private final boolean enabled;

            public GratuityProvidedDefaultState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    Gratuity plan,
                    int percentage,
                    boolean enabled
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.plan = plan;
                this.percentage = percentage;
                this.enabled = enabled;
            }

            @Override
            public Gratuity getCurrency() {
                return plan;
            }

            @Override
            public int getPercentage() {
                return percentage;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "GratuityProvided";
            }
        }

        /**
         * Reader response after initialization. Descriptors are byte arrays in the caller's list,
         * not copied.
         */
        public static final class TransactionInitializedState extends BaseState implements PaymentReaderState.CardStatusChanged, PaymentReaderState.Driver {
            /** ReadRecordCommand's and V2Names' reader info (both the reader); javac needs the choice named. */
            @Override
            public CardReaderInfo getReaderInfo() {
                return getReader();
            }

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<byte[]> descriptors;
            private final String readerId;

            public TransactionInitializedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<byte[]> descriptors,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.descriptors = descriptors;
                this.readerId = readerId;
            }

            public final String getReaderId() {
                return readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "TransactionInitialized";
            }
        }

        /**
         * PaymentState.Initializing that carries the amount Container and an optional error.
         */
        public final static class TransactionInitializingState extends BaseState implements PaymentState.Initializing, PaymentReaderState.CardRequested, PaymentReaderState.Driver {
            /** The pinpad driver's name for readerId. */
            public String getCandidates() {
                return readerId;
            }

            /** The pinpad driver's name for details. */
            public Container getSelection() {
                return details;
            }

            /** The pinpad driver's name for details. */
            public Container getCommand() {
                return details;
            }

            /** The pinpad driver's name for error. */
            public PaymentError getResponse() {
                return error;
            }


            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<byte[]> descriptors;
            private final String readerId;
            private final Container details;
            private final PaymentError error;

            public TransactionInitializingState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<byte[]> descriptors,
                    String readerId,
                    Container details,
                    PaymentError error
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.descriptors = descriptors;
                this.readerId = readerId;
                this.details = details;
                this.error = error;
            }

            // Default-argument overload: bit 0x80 leaves the error unset
            public TransactionInitializingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, List descriptors, String readerId, Container details, PaymentError error, int defaults, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                // 0x80 is 1 << 7, which is error, the eighth parameter. Descriptors arrive as a
                // raw List and are forwarded unchecked. A list holding anything other than byte[]
                // is not rejected here. It fails only when an element is later read as byte[].
                this(reader, cardReader, readerConfig, transaction, descriptors, readerId, details, (defaults & 0x80) != 0 ? null : error);
            }

            /**
             * Returns the Container passed as details.
             */
            public final Container getAmount() {
                return details;
            }

            /**
             * Null when built through the default-argument constructor with bit 0x80 set.
             */
            public final PaymentError getError() {
                return error;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final String getReaderId() {
                return readerId;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "TransactionInitializing";
            }
        }

        /**
         * Same fields and interface as TransactionInitializingState, but it has no
         * default-argument constructor.
         */
        public final static class TransactionInitializingAltState extends BaseState implements PaymentState.Initializing, PaymentReaderState.CardStatusChanged, PaymentReaderState.Driver {
            /** The pinpad driver's name for readerId. */
            public String getCandidates() {
                return readerId;
            }

            /** The pinpad driver's name for details. */
            public Container getSelection() {
                return details;
            }

            /** The pinpad driver's name for details. */
            public Container getCommand() {
                return details;
            }

            /** The pinpad driver's name for error. */
            public PaymentError getResponse() {
                return error;
            }

            /** The pinpad driver's name for error. */
            public PaymentError getCancelReason() {
                return error;
            }

            /** The pinpad driver's name for details. */
            public Container getPayload() {
                return details;
            }


            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<byte[]> descriptors;
            private final String readerId;
            private final Container details;
            private final PaymentError error;

            public TransactionInitializingAltState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<byte[]> descriptors,
                    String readerId,
                    Container details,
                    PaymentError error
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.descriptors = descriptors;
                this.readerId = readerId;
                this.details = details;
                this.error = error;
            }

            public final Container getAmount() {
                return details;
            }

            public final String getReaderId() {
                return readerId;
            }

            public final PaymentError getError() {
                return error;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "TransactionInitializing";
            }
        }

        /**
         * ReaderInitiatedStateUI. It offers the candidate payment apps together with descriptors
         * and reader id.
         */
        public final static class SelectPaymentAppState extends BaseState implements ReaderInitiatedStateUI {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<app.payment.Identified> paymentApps;
            private final List<byte[]> descriptors;
            private final String readerId;

            public SelectPaymentAppState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<? extends app.payment.Identified> paymentApps,
                    List<byte[]> descriptors,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                // Unchecked widening of the caller's list. Both sides see the same list, so it
                // should not be added to through getPaymentApps.
                this.paymentApps = (List<app.payment.Identified>) paymentApps;
                this.descriptors = descriptors;
                this.readerId = readerId;
            }

            public final String getReaderId() {
                return readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public List<app.payment.Identified> getPaymentApps() {
                return paymentApps;
            }

            @Override
            public String toString() {
                // joins the payment apps with "," using the library's defaults for the other arguments
                return "SelectPaymentApp[" + kotlin.collections.CollectionsKt.joinToString(getPaymentApps(), ",", "", "", -1, "...", null) + "]";
            }
        }

        /**
         * Initializing state. It keeps the amount Container while an app is being selected.
         */
        public final static class SelectingPaymentAppState extends BaseState implements PaymentState.Initializing {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Container details;
            private final List<byte[]> descriptors;
            private final String readerId;

            public SelectingPaymentAppState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    Container details,
                    List<byte[]> descriptors,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.details = details;
                this.descriptors = descriptors;
                this.readerId = readerId;
            }

            public final Container getAmount() {
                return details;
            }

            public final String getReaderId() {
                return readerId;
            }

            /** The pinpad driver's name for descriptors (carried into the external application selection). */
            public final List<byte[]> getExtra() {
                return descriptors;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "SelectingPaymentApp";
            }
        }

        /**
         * A payment state with the same fields as TransactionInitializedState.
         */
        public final static class SelectingExtApplicationState extends BaseState implements PaymentState {
            /** ReadRecordCommand's and V2Names' reader info (both the reader); javac needs the choice named. */
            @Override
            public CardReaderInfo getReaderInfo() {
                return getReader();
            }

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<byte[]> descriptors;
            private final String readerId;

            public SelectingExtApplicationState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<byte[]> descriptors,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.descriptors = descriptors;
                this.readerId = readerId;
            }

            public final String getReaderId() {
                return readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "SelectingExtApplication";
            }
        }

        /**
         * ReaderMessageState that carries a notice from the reader during the transaction.
         */
        public final static class TransactionMessageFromReaderState extends BaseState implements ReaderMessageState {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final SystemUiController.PromptStep message;
            private final List<byte[]> descriptors;
            private final String readerId;

            public TransactionMessageFromReaderState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    SystemUiController.PromptStep message,
                    List<byte[]> descriptors,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.message = message;
                this.descriptors = descriptors;
                this.readerId = readerId;
            }

            @Override
            public SystemUiController.PromptStep getMessage() {
                return message;
            }

            public final String getReaderId() {
                return readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                // A null message prints as "TransactionMessageFromReader[null]" instead of
                // throwing.
                return "TransactionMessageFromReader[" + getMessage() + "]";
            }
        }

        /**
         * PaymentState.FinalAmount outside BaseState, holding only the common reader and
         * transaction fields.
         */
        public static final class HasFinalAmountState implements PaymentState.FinalAmount, app.payment.ReaderPaymentState.Completed {
            /** The descriptors registry's name: the reader's configuration, with its named command blocks. */
            public ReaderConfig getResponse() {
                return getReaderConfig();
            }


            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public HasFinalAmountState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "HasFinalAmount";
            }
        }

        /**
         * GratuityValue outside BaseState, with the same four fields as HasFinalAmountState.
         */
        public final static class HasGratuityValueState implements GratuityValue, app.payment.ReaderEventGroup {

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public HasGratuityValueState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction
            ) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            // Filled only where the state before held them (the gratuity being edited); the reply
            // that reads the value carries them on into GratuityProvidedState.
            private Gratuity currency;
            private int percentage;
            private boolean enabled;

            public HasGratuityValueState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig,
                    PaymentTransaction transaction, Gratuity currency, int percentage, boolean enabled) {
                this(reader, cardReader, readerConfig, transaction);
                this.currency = currency;
                this.percentage = percentage;
                this.enabled = enabled;
            }

            public Gratuity getCurrency() {
                return currency;
            }

            public int getPercentage() {
                return percentage;
            }

            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "HasGratuityValue";
            }
        }

        /**
         * DescriptorsHolder. getDescriptors here is the class's own method.
         */
        public final static class HasDescriptorsState extends BaseState implements PaymentState.DescriptorsHolder {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<byte[]> descriptors;

            public HasDescriptorsState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<byte[]> descriptors
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.descriptors = descriptors;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "HasDescriptors";
            }
        }

        /**
         * DescriptorFetch.Batch. The commands list and the results list are both the caller's, not
         * copied.
         */
        public final static class FetchDescriptorsBatchState extends BaseState implements DescriptorFetch.Batch, app.mirivo.ReaderEvent.DescriptorsAndChunksEvent {
            /** The descriptors registry's names: the descriptor commands and the chunks read so far. */
            public List<Command> getDescriptors() {
                return getCommands();
            }

            public List<byte[]> getChunks() {
                return getResults();
            }


            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<Command> commands;
            private final List<byte[]> results;

            public FetchDescriptorsBatchState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<? extends Command> commands,
                    List<byte[]> results
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                // Unchecked widening. The commands list is shared with the caller, not copied.
                this.commands = (List<Command>) commands;
                this.results = results;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public List<Command> getCommands() {
                return commands;
            }

            @Override
            public List<byte[]> getResults() {
                return results;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "FetchDescriptorsBatch";
            }
        }

        /**
         * Base DescriptorFetch with an error, but no command or result lists.
         */
        public final static class FetchDescriptorsBatchRequestState extends BaseState implements DescriptorFetch {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final PaymentError error;

            public FetchDescriptorsBatchRequestState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    PaymentError error
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.error = error;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final PaymentError getError() {
                return error;
            }

            /** The pinpad driver's name for error (what an ended fetch declines with). */
            public final PaymentError getDescriptorBatch() {
                return error;
            }

            @Override
            public String toString() {
                return "FetchDescriptorsBatch";
            }
        }

        /**
         * Same fields as TransactionCanceledByReaderState. Only the Confirmation interface tells
         * them apart.
         */
        public final static class TransactionConfirmedByReaderState extends BaseState implements Confirmation, PaymentReaderState.ProcessingCard, PaymentReaderState.Driver {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<byte[]> descriptors;
            private final PaymentMethod authResult;
            private final List<byte[]> signatures;
            private final String readerId;

            public TransactionConfirmedByReaderState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<byte[]> descriptors,
                    PaymentMethod authResult,
                    List<byte[]> signatures,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.descriptors = descriptors;
                this.authResult = authResult;
                this.signatures = signatures;
                this.readerId = readerId;
            }

            @Override
            public String getReaderId() {
                return readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public List<byte[]> getSignatures() {
                return signatures;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "TransactionConfirmedByReader";
            }

            @Override
            public PaymentMethod getAuthResult() {
                return authResult;
            }
        }

        /**
         * Identical to TransactionConfirmedByReaderState except that it implements Cancellation.
         */
        public final static class TransactionCanceledByReaderState extends BaseState implements Cancellation {

            private final CardReaderInfo reader;

            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final List<byte[]> descriptors;
            private final PaymentMethod authResult;
            private final List<byte[]> signatures;
            private final String readerId;

            public TransactionCanceledByReaderState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    List<byte[]> descriptors,
                    PaymentMethod authResult,
                    List<byte[]> signatures,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.descriptors = descriptors;
                this.authResult = authResult;
                this.signatures = signatures;
                this.readerId = readerId;
            }

            @Override
            public String getReaderId() {
                return readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public List<byte[]> getSignatures() {
                return signatures;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "TransactionCanceledByReader";
            }

            @Override
            public PaymentMethod getAuthResult() {
                return authResult;
            }
        }

        /**
         * InitializationFailed. It holds the transaction but no error.
         */
        public final static class TransactionInitializationFailedState extends BaseState implements InitializationFailed {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public TransactionInitializationFailedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionInitializationFailed";
            }
        }

        /**
         * Offline PIN entry: it carries descriptors and reader id. The online variant carries a
         * ReaderCommand instead.
         */
        public final static class PinEntranceState extends BaseState implements PaymentState.PinEntry, PaymentReaderState.PinRequested, PaymentReaderState.Driver {
            /** The payment session's name for retryCount. */
            public int getPinRequest() {
                return retryCount;
            }

            /** The pinpad driver's name for descriptors. */
            public List<byte[]> getPinPrompt() {
                return descriptors;
            }

            /** The pinpad driver's name for readerId. */
            public String getKeypad() {
                return readerId;
            }

            /** The pinpad driver's name for retryCount. */
            public int getPinEntry() {
                return retryCount;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final int retryCount;
            private final List<byte[]> descriptors;
            private final String readerId;

            public PinEntranceState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    int retryCount,
                    List<byte[]> descriptors,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.retryCount = retryCount;
                this.descriptors = descriptors;
                this.readerId = readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final String getReaderId() {
                return readerId;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public int getRetryCount() {
                return retryCount;
            }

            @Override
            public String toString() {
                return "PinEntrance";
            }
        }

        /**
         * Online PIN entry: it holds the pinDetails ReaderCommand and a retry count, with no
         * descriptors.
         */
        public final static class OnlinePinEntranceState extends BaseState implements PaymentState.OnlinePin {
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getAmount() {
                return pinDetails;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final int retryCount;
            private final ReaderCommand pinDetails;

            public OnlinePinEntranceState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    int retryCount,
                    ReaderCommand pinDetails
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.retryCount = retryCount;
                this.pinDetails = pinDetails;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public int getRetryCount() {
                return retryCount;
            }

            @Override
            public String toString() {
                return "OnlinePinEntrance";
            }
        }

        /**
         * Same fields as PinEntranceState. Only the class records that the app cancelled.
         */
        public final static class PinEntranceCanceledByAppState extends BaseState implements PaymentState.PinEntry {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final int retryCount;
            private final List<byte[]> descriptors;
            private final String readerId;

            public PinEntranceCanceledByAppState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    int retryCount,
                    List<byte[]> descriptors,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.retryCount = retryCount;
                this.descriptors = descriptors;
                this.readerId = readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final String getReaderId() {
                return readerId;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public int getRetryCount() {
                return retryCount;
            }

            @Override
            public String toString() {
                return "PinEntranceCanceledByApp";
            }
        }

        /**
         * Same fields as OnlinePinEntranceState, cancelled by the app.
         */
        public final static class OnlinePinEntranceCanceledByAppState extends BaseState implements PaymentState.OnlinePin {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final int retryCount;
            private final ReaderCommand pinDetails;

            public OnlinePinEntranceCanceledByAppState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    int retryCount,
                    ReaderCommand pinDetails
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.retryCount = retryCount;
                this.pinDetails = pinDetails;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public int getRetryCount() {
                return retryCount;
            }

            @Override
            public String toString() {
                return "OnlinePinEntranceCanceledByApp";
            }
        }

        /**
         * Same fields as PinEntranceState, cancelled by the reader.
         */
        public final static class PinEntranceCanceledByReaderState extends BaseState implements PaymentState.PinEntry {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final int retryCount;
            private final List<byte[]> descriptors;
            private final String readerId;

            public PinEntranceCanceledByReaderState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    int retryCount,
                    List<byte[]> descriptors,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.retryCount = retryCount;
                this.descriptors = descriptors;
                this.readerId = readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final String getReaderId() {
                return readerId;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public int getRetryCount() {
                return retryCount;
            }

            @Override
            public String toString() {
                return "PinEntranceCanceledByReader";
            }
        }

        /**
         * Same fields as OnlinePinEntranceState, cancelled by the reader.
         */
        public final static class OnlinePinEntranceCanceledByReaderState extends BaseState implements PaymentState.OnlinePin {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final int retryCount;
            private final ReaderCommand pinDetails;

            public OnlinePinEntranceCanceledByReaderState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    int retryCount,
                    ReaderCommand pinDetails
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.retryCount = retryCount;
                this.pinDetails = pinDetails;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public int getRetryCount() {
                return retryCount;
            }

            @Override
            public String toString() {
                return "OnlinePinEntranceCanceledByReader";
            }
        }

        /**
         * PinRetry. It records whether the PIN was bypassed instead of a retry count.
         */
        public final static class WrongPinEnteredState extends BaseState implements PaymentState.PinRetry {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final boolean pinBypassed;
            private final List<byte[]> descriptors;
            private final String readerId;

            public WrongPinEnteredState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    boolean pinBypassed,
                    List<byte[]> descriptors,
                    String readerId
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinBypassed = pinBypassed;
                this.descriptors = descriptors;
                this.readerId = readerId;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final String getReaderId() {
                return readerId;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final List<byte[]> getDescriptors() {
                return descriptors;
            }

            @Override
            public String toString() {
                return "WrongPinEntered";
            }

            @Override
            public boolean isPinBypassed() {
                return pinBypassed;
            }
        }

        /**
         * DataCommandSource that carries signatures and a flag, false by default in the overload.
         */
        public final static class TransactionAuthRequiredState extends BaseState implements ReaderCommandSource.DataCommandSource, PaymentReaderState.AuthorizingOnline, PaymentReaderState.Driver {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final List<byte[]> signatures;
            private final boolean forced;

            public TransactionAuthRequiredState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    List<byte[]> signatures,
                    boolean forced
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.signatures = signatures;
                this.forced = forced;
            }

            // Default-argument overload: bit 0x40 makes the flag false
            public TransactionAuthRequiredState(CardReaderInfo cardReaderInfo, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction paymentTransaction, ReaderCommand readerCommand, List list, boolean z, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                // 64 is 1 << 6, which is the seventh parameter, the flag. With the bit set the
                // flag is false whatever z holds. With defaults 0, z passes through unchanged.
                this(cardReaderInfo, cardReader, readerConfig, paymentTransaction, readerCommand, list, (i & 64) != 0 ? false : z);
            }

            /**
             * Returns the field named forced.
             */
            public final boolean isAuthRequired() {
                return forced;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public List<byte[]> getSignatures() {
                return signatures;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionAuthRequired";
            }
        }

        /**
         * NetworkCommandSource with commands, results and containers, all shared with the caller.
         */
        public final static class TransactionAuthBatchState extends BaseState implements ReaderCommandSource.NetworkCommandSource {
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getAmount() {
                return pinDetails;
            }

            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getMessage() {
                return pinDetails;
            }

            /** The pinpad driver's name for commands. */
            public List<Command> getDescriptors() {
                return commands;
            }

            /** The pinpad driver's name for results. */
            public List<byte[]> getResponses() {
                return results;
            }

            /** The pinpad driver's name for results. */
            public List<byte[]> getDescriptorHashes() {
                return results;
            }

            /** The pinpad driver's name for containers. */
            public List<Container> getSignatures() {
                return containers;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final List<Command> commands;
            private final List<byte[]> results;
            private final List<Container> containers;

            public TransactionAuthBatchState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    List<? extends Command> commands,
                    List<byte[]> results,
                    List<? extends Container> containers
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                // Unchecked widening. The list is shared with the caller and should be treated as
                // read-only.
                this.commands = (List<Command>) commands;
                this.results = results;
                // The containers list is widened the same way and shared with the caller.
                this.containers = (List<Container>) containers;
            }

            public final List<Container> getContainers() {
                return containers;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public List<Command> getCommands() {
                return commands;
            }

            @Override
            public List<byte[]> getResults() {
                return results;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionAuthBatch";
            }
        }

        /**
         * Like TransactionAuthBatchState, plus an authInfo command builder. Its command and result
         * getters are the class's own methods.
         */
        public final static class TransactionAuthBatchWaitingState extends BaseState implements ReaderCommandSource {
            /** The pinpad driver's name for results. */
            public List<byte[]> getAuthBytes() {
                return results;
            }

            /** The pinpad driver's name for containers. */
            public List<Container> getSignatures() {
                return containers;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final List<Command> commands;
            private final List<byte[]> results;
            private final List<Container> containers;
            private final Command.CommandBuilder authInfo;

            public TransactionAuthBatchWaitingState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    List<? extends Command> commands,
                    List<byte[]> results,
                    List<? extends Container> containers,
                    Command.CommandBuilder authInfo
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                // Commands and containers are widened unchecked and shared with the caller, as in
                // TransactionAuthBatchState.
                this.commands = (List<Command>) commands;
                this.results = results;
                this.containers = (List<Container>) containers;
                this.authInfo = authInfo;
            }

            public final Command.CommandBuilder getAuthInfo() {
                return authInfo;
            }

            public final List<Container> getContainers() {
                return containers;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public final List<Command> getCommands() {
                return commands;
            }

            public final List<byte[]> getResults() {
                return results;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionAuthBatchWaiting";
            }
        }

        /**
         * Holds only pinDetails. The batch lists are no longer kept.
         */
        public final static class TransactionAuthBatchDoneState extends BaseState implements ReaderCommandSource {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;

            public TransactionAuthBatchDoneState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionAuthBatchDone";
            }
        }

        /**
         * Same lists as TransactionAuthBatchState, but it implements plain ReaderCommandSource.
         */
        public final static class TransactionAuthBatchStandbyState extends BaseState implements ReaderCommandSource {
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getAmount() {
                return pinDetails;
            }

            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getMessage() {
                return pinDetails;
            }

            /** The pinpad driver's name for commands. */
            public List<Command> getDescriptors() {
                return commands;
            }

            /** The pinpad driver's name for results. */
            public List<byte[]> getResponses() {
                return results;
            }

            /** The pinpad driver's name for results. */
            public List<byte[]> getDescriptorHashes() {
                return results;
            }

            /** The pinpad driver's name for containers. */
            public List<Container> getSignatures() {
                return containers;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final List<Command> commands;
            private final List<byte[]> results;
            private final List<Container> containers;

            public TransactionAuthBatchStandbyState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    List<? extends Command> commands,
                    List<byte[]> results,
                    List<? extends Container> containers
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                // Commands and containers are widened unchecked and shared with the caller, as in
                // TransactionAuthBatchState.
                this.commands = (List<Command>) commands;
                this.results = results;
                this.containers = (List<Container>) containers;
            }

            public final List<Container> getContainers() {
                return containers;
            }

            public final List<Command> getCommands() {
                return commands;
            }

            public final List<byte[]> getResults() {
                return results;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionAuthBatchStandby";
            }
        }

        /**
         * Keeps pinDetails and an amount Container.
         */
        public final static class TransactionAuthCanceledState extends BaseState implements ReaderCommandSource {
            /** The pinpad driver's name for details. */
            public Container getCommand() {
                return details;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final Container details;

            public TransactionAuthCanceledState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    Container details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
            }

            public final Container getAmount() {
                return details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionAuthCanceled";
            }
        }

        /**
         * Validating: holds signatures and a valid flag.
         */
        public final static class TransactionValidatingState extends BaseState implements Validating, PaymentReaderState.AuthorizingOnline, PaymentReaderState.Driver {
            /** ReadRecordCommand's and V2Names' reader info (both the reader); javac needs the choice named. */
            @Override
            public CardReaderInfo getReaderInfo() {
                return getReader();
            }
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getAmount() {
                return pinDetails;
            }

            /** The pinpad driver's name for signatures. */
            public List<byte[]> getAuthData() {
                return signatures;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final List<byte[]> signatures;
            private final boolean valid;

            public TransactionValidatingState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    List<byte[]> signatures,
                    boolean valid
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.signatures = signatures;
                this.valid = valid;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public List<byte[]> getSignatures() {
                return signatures;
            }

            @Override
            public boolean isValid() {
                return valid;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionValidating";
            }
        }

        /**
         * Validated: it trades signatures for PaymentSessionDetails.
         */
        public final static class TransactionValidatedState extends BaseState implements Validated {
            /** ReadRecordCommand's and V2Names' reader info (both the reader); javac needs the choice named. */
            @Override
            public CardReaderInfo getReaderInfo() {
                return getReader();
            }
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getAmount() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getValidation() {
                return details;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;
            private final boolean valid;

            public TransactionValidatedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details,
                    boolean valid
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
                this.valid = valid;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public boolean isValid() {
                return valid;
            }

            @Override
            public String toString() {
                return "TransactionValidated";
            }
        }

        /**
         * Same fields as TransactionValidatedState. Only the Approval interface distinguishes it.
         */
        public final static class ApprovedState extends BaseState implements PaymentState.Approval, PaymentReaderState.ResultAvailable, PaymentReaderState.Driver, app.payment.CardResponse {
            /** The payment session's name for the session details the backend approved. */
            public PaymentSessionDetails getResult() {
                return details;
            }

            /** The pinpad driver's name for reader. */
            public CardReaderInfo getId() {
                return reader;
            }

            /** The pinpad driver's name for transaction. */
            public PaymentTransaction getConfig() {
                return transaction;
            }

            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getPayload() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getReceiptStatus() {
                return details;
            }

            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getAmount() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getValidation() {
                return details;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;
            private final boolean valid;

            public ApprovedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details,
                    boolean valid
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
                this.valid = valid;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public boolean isValid() {
                return valid;
            }

            @Override
            public String toString() {
                return "Approved";
            }
        }

        /**
         * Errored state with an error and an online flag, true by default in the overload.
         */
        public final static class DeclinedState extends BaseState implements PaymentState.Errored, PaymentReaderState.Failed, PaymentReaderState.Driver {
            /** The pinpad driver's name for error. */
            public PaymentError getDeclineReason() {
                return error;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentError error;
            private final boolean onlineRequired;

            public DeclinedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentError error,
                    boolean onlineRequired
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.error = error;
                this.onlineRequired = onlineRequired;
            }

            // Default-argument overload: bit 0x40 makes the flag true
            public DeclinedState(CardReaderInfo cardReaderInfo, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction paymentTransaction, ReaderCommand readerCommand, PaymentError paymentError, boolean z, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                // The bit position is the same as in TransactionAuthRequiredState, but the default
                // is the opposite. Defaults 64 yields true even when z is false. Defaults 0 keeps
                // z.
                this(cardReaderInfo, cardReader, readerConfig, paymentTransaction, readerCommand, paymentError, (i & 64) != 0 ? true : z);
            }

            /**
             * Returns the field named onlineRequired.
             */
            public final boolean isForced() {
                return onlineRequired;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public PaymentError getError() {
                return error;
            }

            @Override
            public String toString() {
                // String concatenation turns a null error into "Declined(null)" rather than
                // throwing.
                return "Declined(" + getError() + ")";
            }
        }

        /**
         * SignatureState.ReaderEventDone that holds the request channel and a hint message.
         */
        public final static class SignatureCollectingState extends BaseState implements SignatureState.ReaderEventDone, PaymentReaderState.SignatureRequested, PaymentReaderState.Driver {
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getAmount() {
                return pinDetails;
            }

            /** The pinpad driver's name for channel. */
            public SignatureRequest getRequestId() {
                return channel;
            }

            /** The session's name (PaymentReaderState.SignatureRequested) for channel: the card to sign for. */
            @Override
            public SignatureRequest getRequest() {
                return channel;
            }

            /** The backend's reference the reader's request carries (V1's TransactionRequireSignature), the session's signature options. */
            private app.payment.Reference2 signatureOptions;

            public SignatureCollectingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction,
                    ReaderCommand pinDetails, SignatureRequest channel, PaymentSessionDetails details, String message, app.payment.Reference2 signatureOptions) {
                this(reader, cardReader, readerConfig, transaction, pinDetails, channel, details, message);
                this.signatureOptions = signatureOptions;
            }

            @Override
            public app.payment.Reference2 getSignatureOptions() {
                return signatureOptions;
            }

            /** SignatureState's session (the backend's session details) over V2Names' configuration. */
            @Override
            public PaymentSessionDetails getSession() {
                return getSessionDetails();
            }
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final SignatureRequest channel;
            private final PaymentSessionDetails details;
            private final String message;

            public SignatureCollectingState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    SignatureRequest channel,
                    PaymentSessionDetails details,
                    String message
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.channel = channel;
                this.details = details;
                this.message = message;
            }

            /**
             * Returns the message passed to the constructor.
             */
            public final String getSignatureHint() {
                return message;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public String toString() {
                return "SignatureCollecting";
            }

            @Override
            public SignatureRequest getSignatureRequest() {
                return channel;
            }
        }

        /**
         * Carries the collected ProcessingTable and a valid flag.
         */
        public final static class SignatureCollectedState extends BaseState implements SignatureState.ReaderEventSigned {
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getAmount() {
                return pinDetails;
            }

            /** The pinpad driver's name for channel. */
            public SignatureRequest getRequestId() {
                return channel;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getRequest() {
                return details;
            }

            /** SignatureState's session (the backend's session details) over V2Names' configuration. */
            @Override
            public PaymentSessionDetails getSession() {
                return getSessionDetails();
            }
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final SignatureRequest channel;
            private final PaymentSessionDetails details;
            private final ProcessingTable signature;
            private final boolean valid;

            public SignatureCollectedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    SignatureRequest channel,
                    PaymentSessionDetails details,
                    ProcessingTable signature,
                    boolean valid
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.channel = channel;
                this.details = details;
                this.signature = signature;
                this.valid = valid;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public ProcessingTable getSignature() {
                return signature;
            }

            @Override
            public boolean isValid() {
                return valid;
            }

            @Override
            public String toString() {
                return "SignatureCollected";
            }

            @Override
            public SignatureRequest getSignatureRequest() {
                return channel;
            }
        }

        /**
         * Signature acknowledgement. It has no signature or flag.
         */
        public final static class SignatureCanceledState extends BaseState implements SignatureState.ReaderEventAck {
            /** SignatureState's session (the backend's session details) over V2Names' configuration. */
            @Override
            public PaymentSessionDetails getSession() {
                return getSessionDetails();
            }
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final SignatureRequest channel;
            private final PaymentSessionDetails details;

            public SignatureCanceledState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    SignatureRequest channel,
                    PaymentSessionDetails details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.channel = channel;
                this.details = details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public String toString() {
                return "SignatureCanceled";
            }

            @Override
            public SignatureRequest getSignatureRequest() {
                return channel;
            }
        }

        /**
         * ProcessorEvent while card status is awaited.
         */
        public final static class WaitingCardStatusState extends BaseState implements ProcessorEvent {
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getPayment() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getOptions() {
                return details;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;

            public WaitingCardStatusState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public String toString() {
                return "WaitingCardStatus";
            }
        }

        /**
         * ProcessorResult with the same fields as WaitingCardStatusState.
         */
        public final static class CardPresentStatusState extends BaseState implements ProcessorResult, app.payment.CardInsertedEvent {
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getPayment() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getOptions() {
                return details;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;

            public CardPresentStatusState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public String toString() {
                return "CardPresentStatus";
            }
        }

        /**
         * CardRemoved. Its getPinDetails is not marked as an override.
         */
        public final static class CardIsRemovedState extends BaseState implements CardRemoved, app.payment.TransactionEvent2, PaymentReaderState.Finished, PaymentReaderState.Driver {
            /** The payment session's name for the session details: the card is out, the approved payment finished. */
            public PaymentSessionDetails getResult() {
                return getSessionDetails();
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;

            public CardIsRemovedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "CardIsRemoved";
            }
        }

        /**
         * PaymentState.Removal. It carries the confirmation status that led to the removal prompt.
         */
        public final static class ShowingRemoveCardMessageState extends BaseState implements PaymentState.Removal {
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getTitle() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getText() {
                return details;
            }

            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getPayment() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getOptions() {
                return details;
            }

            /** The pinpad driver's name for status. */
            public TransactionEvent.Confirmed getAccessibilityMode() {
                return status;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;
            private final TransactionEvent.Confirmed status;

            public ShowingRemoveCardMessageState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details,
                    TransactionEvent.Confirmed status
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
                this.status = status;
            }

            /**
             * Returns the TransactionEvent.Confirmed passed as status.
             */
            public final TransactionEvent.Confirmed getRemovalReason() {
                return status;
            }

            /**
             * The error held back until the remove card message is shown. No way into this state
             * carries one yet, so the reducer goes on to RemoveCardMessageShownState.
             */
            public PaymentError getError() {
                return null;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public String toString() {
                return "ShowingRemoveCardMessage";
            }
        }

        /**
         * CardRemovedEvent with session details.
         */
        public final static class RemoveCardMessageShownState extends BaseState implements CardRemovedEvent {
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getPayment() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getOptions() {
                return details;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;

            public RemoveCardMessageShownState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public String toString() {
                return "RemoveCardMessageShown";
            }
        }

        /**
         * ReaderSignalEvent after the approved message.
         */
        public final static class ApprovedMessageShownState extends BaseState implements ReaderSignalEvent {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;

            public ApprovedMessageShownState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "ApprovedMessageShown";
            }
        }

        /**
         * The approved message sent to the reader, holding its text. Its pin and session getters are
         * its own methods. CompletedMessageRegistry takes it as shown after its delay (the pinpad's 2.5 s).
         */
        public final static class DisplayApprovedMessageState extends BaseState implements app.payment.ReaderCompletionEvent {
            /** The pinpad driver's name for reader. */
            public CardReaderInfo getId() {
                return reader;
            }

            /** The pinpad driver's name for cardReader. */
            public CardReader getTerminal() {
                return cardReader;
            }

            /** The pinpad driver's name for readerConfig. */
            public ReaderConfig getInfo() {
                return readerConfig;
            }

            /** The pinpad driver's name for transaction. */
            public PaymentTransaction getPayment() {
                return transaction;
            }

            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getMessage() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getFlags() {
                return details;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;
            private final String message;

            public DisplayApprovedMessageState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details,
                    String message
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
                this.message = message;
            }

            /**
             * Returns the message string passed to the constructor.
             */
            public final String getReceipt() {
                return message;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final PaymentSessionDetails getSessionDetails() {
                return details;
            }

            public final ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public String toString() {
                return "DisplayApprovedMessage";
            }
        }

        /**
         * ApprovedMessage, without a message string.
         */
        public final static class ShowingApprovedMessageState extends BaseState implements ApprovedMessage {
            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getMessage() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getFlags() {
                return details;
            }

            /** The pinpad driver's name for pinDetails. */
            public ReaderCommand getTitle() {
                return pinDetails;
            }

            /** The pinpad driver's name for details. */
            public PaymentSessionDetails getText() {
                return details;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;

            public ShowingApprovedMessageState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "ShowingApprovedMessage";
            }
        }

        /**
         * SignalWillBeShown, without a message string.
         */
        public final static class ThankYouMessageShownState extends BaseState implements SignalWillBeShown, app.payment.ReaderEvent2 {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;

            public ThankYouMessageShownState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "ShowingThankYouMessage";
            }
        }

        /**
         * Plain PaymentState that holds a message string, like DisplayApprovedMessageState.
         */
        public final static class ShowingThankYouMessageState extends BaseState implements PaymentState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;
            private final String message;

            public ShowingThankYouMessageState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details,
                    String message
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
                this.message = message;
            }

            public final String getReceipt() {
                return message;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public final ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            public final PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "ShowingThankYouMessage";
            }
        }

        /**
         * PaymentCanceledShown. It takes a PaymentError as status but has no getter for it.
         */
        public final static class PaymentCanceledMessageShownState extends BaseState implements PaymentCanceledShown {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final PaymentError status;

            public PaymentCanceledMessageShownState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    PaymentError status
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.status = status;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "PaymentCanceledMessageShown";
            }
        }

        /**
         * CancellationNotice with a status error and a message.
         */
        public final static class ShowingPaymentCanceledMessageState extends BaseState implements PaymentState.CancellationNotice {
            /** The pinpad driver's name for message. */
            public String getReason() {
                return message;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final PaymentError status;
            private final String message;

            public ShowingPaymentCanceledMessageState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    PaymentError status,
                    String message
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.status = status;
                this.message = message;
            }

            public final String getMessage() {
                return message;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            /**
             * Returns the PaymentError passed as status.
             */
            public PaymentError getError() {
                return status;
            }

            @Override
            public String toString() {
                return "ShowingPaymentCanceledMessage";
            }
        }

        /**
         * PaymentState.Detached after completion, with session details.
         */
        public final static class TransactionCompletedDetachedFromReaderState extends BaseState implements PaymentState.Detached, PaymentReaderState.Finished, PaymentReaderState.Driver {
            /** The payment session's name for the session details the transaction completed with. */
            public PaymentSessionDetails getResult() {
                return getSessionDetails();
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentSessionDetails details;

            public TransactionCompletedDetachedFromReaderState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentSessionDetails details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.details = details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public PaymentSessionDetails getSessionDetails() {
                return details;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionCompletedDetachedFromReader";
            }
        }

        /**
         * Errored after detaching. It holds pinDetails and the error.
         */
        public final static class TransactionFailedDetachedFromReaderState extends BaseState implements PaymentState.Errored {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand pinDetails;
            private final PaymentError error;

            public TransactionFailedDetachedFromReaderState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    ReaderCommand pinDetails,
                    PaymentError error
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.pinDetails = pinDetails;
                this.error = error;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public PaymentError getError() {
                return error;
            }

            @Override
            public String toString() {
                return "TransactionFailedDetachedFromReader";
            }
        }

        /**
         * PaymentState.Completed, with only the common fields.
         */
        public final static class TransactionCompletedState extends BaseState implements PaymentState.Completed, PaymentState.Finished {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public TransactionCompletedState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionCompleted";
            }
        }

        /**
         * Plain PaymentState with an error and a boolean on.
         */
        public final static class TransactionCanceledState extends BaseState implements PaymentState, PaymentReaderState.Failed, PaymentReaderState.Driver {
            /** The pinpad driver's name for error. */
            public PaymentError getCancelReason() {
                return error;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final PaymentError error;
            private final boolean on;

            public TransactionCanceledState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    PaymentError error,
                    boolean on
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.error = error;
                this.on = on;
            }

            /**
             * Returns the field named on.
             */
            public final boolean isCancelable() {
                return on;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final PaymentError getError() {
                return error;
            }

            @Override
            public String toString() {
                return "TransactionCanceled";
            }
        }

        /**
         * Like TransactionCanceledState, plus an optional amount Container.
         */
        public final static class TransactionCancelingState extends BaseState implements PaymentState {
            /** The pinpad driver's name for error. */
            public PaymentError getCancelReason() {
                return error;
            }

            /** The pinpad driver's name for on. */
            public boolean isCancelRequested() {
                return on;
            }

            /** The pinpad driver's name for on. */
            public boolean getCancelOrigin() {
                return on;
            }

            /** The pinpad driver's name for details. */
            public Container getCommand() {
                return details;
            }

            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final PaymentError error;
            private final Container details;
            private final boolean on;

            public TransactionCancelingState(
                    CardReaderInfo reader,
                    CardReader cardReader,
                    ReaderConfig readerConfig,
                    PaymentTransaction transaction,
                    PaymentError error,
                    boolean on,
                    Container details
            ) {
                super();
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.error = error;
                this.on = on;
                this.details = details;
            }

            // Default-argument overload: bit 0x40 leaves the amount unset
            public TransactionCancelingState(CardReaderInfo cardReaderInfo, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction paymentTransaction, PaymentError paymentError, boolean z, Container container, int i, kotlin.jvm.internal.DefaultConstructorMarker marker) {
                // 64 is 1 << 6. Here the seventh parameter is the container, not the flag, because
                // this constructor takes error, flag and amount in that order. With the bit set,
                // getAmount returns null.
                this(cardReaderInfo, cardReader, readerConfig, paymentTransaction, paymentError, z, (i & 64) != 0 ? null : container);
            }

            /**
             * Null when built through the default-argument constructor with bit 0x40 set.
             */
            public final Container getAmount() {
                return details;
            }

            public final boolean isCancelable() {
                return on;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public final PaymentError getError() {
                return error;
            }

            @Override
            public String toString() {
                return "TransactionCanceling";
            }
        }

        /**
         * Shares ReaderState.Invalid with InvalidKeyState.
         */
        public final static class InvalidState extends BaseState implements ReaderState.Invalid {
            public final static InvalidState INSTANCE = new InvalidState();

            private InvalidState() {
                super();
            }

            @Override
            public String toString() {
                return "Invalid";
            }
        }
    }

    // pinpad driver states
    /**
     * The built-in pinpad driver's (app.card.session.ActionReducer) states that the other state
     * models lack. BaseState implements this interface, so they are read as BaseState's members.
     */
    interface PinpadStates {
        /** Marks the states the pinpad driver leaves as they are when the reader resets. */
        interface BaseStateMarker {
        }

        final class CancelingState extends BaseState {
            public static final CancelingState INSTANCE = new CancelingState();
        }

        final class AmountMessageShownState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object message;
            public AmountMessageShownState(Object reader, Object cardReader, Object readerConfig, Object payment, Object message) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.message = message;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getMessage() { return (T) message; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class AuthorizationReceivedState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object value4;
            private final Object card;
            private final Object details;
            public AuthorizationReceivedState(Object reader, Object cardReader, Object readerConfig, Object payment, Object value4, Object card, Object details) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.value4 = value4;
                this.card = card;
                this.details = details;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getValue4() { return (T) value4; }
            @SuppressWarnings("unchecked") public <T> T getCard() { return (T) card; }
            @SuppressWarnings("unchecked") public <T> T getDetails() { return (T) details; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class AwaitingReceiptState extends BaseState {
            private final Object payment;
            public AwaitingReceiptState(Object payment) {
                this.payment = payment;
            }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
        }
        final class AwaitingResultState extends BaseState {
            private final Object payment;
            public AwaitingResultState(Object payment) {
                this.payment = payment;
            }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
        }
        final class CancelMessageShownState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object reason;
            public CancelMessageShownState(Object reader, Object cardReader, Object readerConfig, Object payment, Object reason) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.reason = reason;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getReason() { return (T) reason; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class CancellationReceivedState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object result;
            public CancellationReceivedState(Object reader, Object cardReader, Object readerConfig, Object payment, Object result) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.result = result;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getResult() { return (T) result; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class CardCheckFinishedState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object transaction;
            private final Object payment;
            private final Object options;
            public CardCheckFinishedState(Object reader, Object cardReader, Object readerConfig, Object transaction, Object payment, Object options) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.payment = payment;
                this.options = options;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) transaction; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getOptions() { return (T) options; }
        }
        final class CardStatusRequiredState extends BaseState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object options;
            private final Object payment;
            private final Object transaction;
            public CardStatusRequiredState(Object reader, Object cardReader, Object readerConfig, Object options, Object payment, Object transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.options = options;
                this.payment = payment;
                this.transaction = transaction;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            @SuppressWarnings("unchecked") public <T> T getOptions() { return (T) options; }
            @SuppressWarnings("unchecked") public <T> T getPayment() { return (T) payment; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) transaction; }
            @SuppressWarnings("unchecked") public <T> T getId() { return (T) reader; }
            @SuppressWarnings("unchecked") public <T> T getContext() { return (T) readerConfig; }
        }
        final class ConnectedMessageShownState extends BaseState {
            private final Object reader;
            private final Object connection;
            public ConnectedMessageShownState(Object reader, Object connection) {
                this.reader = reader;
                this.connection = connection;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            @SuppressWarnings("unchecked") public <T> T getConnection() { return (T) connection; }
        }
        final class CvmRequiredState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object cvm;
            private final Object card;
            private final Object details;
            public CvmRequiredState(Object reader, Object cardReader, Object readerConfig, Object payment, Object cvm, Object card, Object details) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.cvm = cvm;
                this.card = card;
                this.details = details;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getCvm() { return (T) cvm; }
            @SuppressWarnings("unchecked") public <T> T getCard() { return (T) card; }
            @SuppressWarnings("unchecked") public <T> T getDetails() { return (T) details; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class DeclinedMessageShownState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object title;
            private final Object text;
            public DeclinedMessageShownState(Object reader, Object cardReader, Object readerConfig, Object payment, Object title, Object text) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.title = title;
                this.text = text;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getTitle() { return (T) title; }
            @SuppressWarnings("unchecked") public <T> T getText() { return (T) text; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class EditingGratuityValueState extends BaseState {
            private final Object id;
            private final Object info;
            private final Object payment;
            private final Object terminal;
            public EditingGratuityValueState(Object id, Object info, Object payment, Object terminal) {
                this.id = id;
                this.info = info;
                this.payment = payment;
                this.terminal = terminal;
            }
            @SuppressWarnings("unchecked") public <T> T getId() { return (T) id; }
            @SuppressWarnings("unchecked") public <T> T getInfo() { return (T) info; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getTerminal() { return (T) terminal; }
        }
        final class EmvDataBatchState extends BaseState implements emv.EmvBatchState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object pending;
            private final Object value5;
            private final Object replies;
            public EmvDataBatchState(Object reader, Object cardReader, Object readerConfig, Object payment, Object pending, Object value5) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.pending = pending;
                this.value5 = value5;
                this.replies = null;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getPending() { return (T) pending; }
            @SuppressWarnings("unchecked") public <T> T getValue5() { return (T) value5; }
            @SuppressWarnings("unchecked") public <T> T getReplies() { return (T) replies; }
            @SuppressWarnings("unchecked") public <T> T getSession() { return (T) readerConfig; }
            public app.cardreader.CardReader getSnapshot() { return getCardReader(); }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class EmvErrorPendingState extends BaseState implements emv.EmvBatchState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object error;
            public EmvErrorPendingState(Object reader, Object cardReader, Object readerConfig, Object payment, Object error) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.error = error;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getError() { return (T) error; }
            @SuppressWarnings("unchecked") public <T> T getSession() { return (T) readerConfig; }
            public app.cardreader.CardReader getSnapshot() { return getCardReader(); }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class FailedState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object transaction;
            private final Object l;
            private final Object error;
            private final Object e;
            private final Object value7;
            private final Object l2;
            public FailedState(Object reader, Object cardReader, Object readerConfig, Object transaction, Object l, Object error, Object e, Object value7, Object l2) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.l = l;
                this.error = error;
                this.e = e;
                this.value7 = value7;
                this.l2 = l2;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) transaction; }
            @SuppressWarnings("unchecked") public <T> T getL() { return (T) l; }
            @SuppressWarnings("unchecked") public <T> T getError() { return (T) error; }
            @SuppressWarnings("unchecked") public <T> T getE() { return (T) e; }
            @SuppressWarnings("unchecked") public <T> T getValue7() { return (T) value7; }
            @SuppressWarnings("unchecked") public <T> T getL2() { return (T) l2; }
        }
        final class IdentifiedState extends BaseState {
            private final Object r;
            public IdentifiedState(Object r) {
                this.r = r;
            }
            @SuppressWarnings("unchecked") public <T> T getR() { return (T) r; }
        }
        final class IdentifyingState extends BaseState {
            public IdentifyingState() {
            }
        }
        final class IdleMessageShownState extends BaseState {
            private final Object reader;
            private final Object snapshot;
            private final Object session;
            public IdleMessageShownState(Object reader, Object snapshot, Object session) {
                this.reader = reader;
                this.snapshot = snapshot;
                this.session = session;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getSnapshot() { return (app.cardreader.CardReader) snapshot; }
            @SuppressWarnings("unchecked") public <T> T getSession() { return (T) session; }
        }
        final class InfoRefreshedState extends BaseState {
            private final Object reader;
            private final Object session;
            private final Object value2;
            public InfoRefreshedState(Object reader, Object session, Object value2) {
                this.reader = reader;
                this.session = session;
                this.value2 = value2;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            @SuppressWarnings("unchecked") public <T> T getSession() { return (T) session; }
            @SuppressWarnings("unchecked") public <T> T getValue2() { return (T) value2; }
        }
        final class InstallmentRequestState extends BaseState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object transaction;
            public InstallmentRequestState(Object reader, Object cardReader, Object readerConfig, Object transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) transaction; }
            @SuppressWarnings("unchecked") public <T> T getId() { return (T) reader; }
            @SuppressWarnings("unchecked") public <T> T getContext() { return (T) readerConfig; }
        }
        final class PromptState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object title;
            private final Object text;
            private final Object options;
            private final Object timeout;
            public PromptState(Object reader, Object cardReader, Object readerConfig, Object payment, Object title, Object text, Object options, Object timeout) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.title = title;
                this.text = text;
                this.options = options;
                this.timeout = timeout;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getTitle() { return (T) title; }
            @SuppressWarnings("unchecked") public <T> T getText() { return (T) text; }
            @SuppressWarnings("unchecked") public <T> T getOptions() { return (T) options; }
            @SuppressWarnings("unchecked") public <T> T getTimeout() { return (T) timeout; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class ReaderIdleState extends BaseState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            public ReaderIdleState(Object reader, Object cardReader, Object readerConfig) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            @SuppressWarnings("unchecked") public <T> T getId() { return (T) reader; }
            @SuppressWarnings("unchecked") public <T> T getContext() { return (T) readerConfig; }
        }
        final class ReceiptReceivedState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object result;
            private final Object data;
            private final Object e;
            public ReceiptReceivedState(Object reader, Object cardReader, Object readerConfig, Object payment, Object result, Object data, Object e) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.result = result;
                this.data = data;
                this.e = e;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getResult() { return (T) result; }
            @SuppressWarnings("unchecked") public <T> T getData() { return (T) data; }
            @SuppressWarnings("unchecked") public <T> T getE() { return (T) e; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class RefreshingInfoState extends BaseState {
            public RefreshingInfoState() {
            }
        }
        final class ReselectingApplicationState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object transaction;
            private final Object mode;
            private final Object s;
            public ReselectingApplicationState(Object reader, Object cardReader, Object readerConfig, Object transaction, Object mode, Object s) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.mode = mode;
                this.s = s;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) transaction; }
            @SuppressWarnings("unchecked") public <T> T getMode() { return (T) mode; }
            @SuppressWarnings("unchecked") public <T> T getS() { return (T) s; }
        }
        final class ResultReceivedState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object result;
            private final Object data;
            private final Object e;
            private final Object value7;
            private final Object l;
            public ResultReceivedState(Object reader, Object cardReader, Object readerConfig, Object payment, Object result, Object data, Object e, Object value7, Object l) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.result = result;
                this.data = data;
                this.e = e;
                this.value7 = value7;
                this.l = l;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getResult() { return (T) result; }
            @SuppressWarnings("unchecked") public <T> T getData() { return (T) data; }
            @SuppressWarnings("unchecked") public <T> T getE() { return (T) e; }
            @SuppressWarnings("unchecked") public <T> T getValue7() { return (T) value7; }
            @SuppressWarnings("unchecked") public <T> T getL() { return (T) l; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class SelectingAccessibilityModeCanceledByAppState extends BaseState {
            private final Object config;
            private final Object id;
            private final Object modes;
            private final Object selectedMode;
            public SelectingAccessibilityModeCanceledByAppState(Object config, Object id, Object modes, Object selectedMode) {
                this.config = config;
                this.id = id;
                this.modes = modes;
                this.selectedMode = selectedMode;
            }
            @SuppressWarnings("unchecked") public <T> T getConfig() { return (T) config; }
            @SuppressWarnings("unchecked") public <T> T getId() { return (T) id; }
            @SuppressWarnings("unchecked") public <T> T getModes() { return (T) modes; }
            @SuppressWarnings("unchecked") public <T> T getSelectedMode() { return (T) selectedMode; }
        }
        final class SelectingApplicationState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object transaction;
            private final Object mode;
            private final Object s;
            public SelectingApplicationState(Object reader, Object cardReader, Object readerConfig, Object transaction, Object mode, Object s) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.mode = mode;
                this.s = s;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) transaction; }
            @SuppressWarnings("unchecked") public <T> T getMode() { return (T) mode; }
            @SuppressWarnings("unchecked") public <T> T getS() { return (T) s; }
        }
        final class ShowingAmountMessageState extends BaseState {
            private final Object message;
            private final Object payment;
            public ShowingAmountMessageState(Object message, Object payment) {
                this.message = message;
                this.payment = payment;
            }
            @SuppressWarnings("unchecked") public <T> T getMessage() { return (T) message; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
        }
        final class ShowingCancelMessageState extends BaseState {
            private final Object error;
            private final Object payment;
            private final Object reason;
            public ShowingCancelMessageState(Object error, Object payment, Object reason) {
                this.error = error;
                this.payment = payment;
                this.reason = reason;
            }
            @SuppressWarnings("unchecked") public <T> T getError() { return (T) error; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getReason() { return (T) reason; }
        }
        final class ShowingConnectedMessageState extends BaseState {
            private final Object d;
            private final Object scanner;
            private final Object connection;
            public ShowingConnectedMessageState(Object d, Object scanner, Object connection) {
                this.d = d;
                this.scanner = scanner;
                this.connection = connection;
            }
            @SuppressWarnings("unchecked") public <T> T getD() { return (T) d; }
            @SuppressWarnings("unchecked") public <T> T getScanner() { return (T) scanner; }
            @SuppressWarnings("unchecked") public <T> T getConnection() { return (T) connection; }
        }
        final class ShowingDeclinedMessageState extends BaseState {
            private final Object payment;
            private final Object text;
            private final Object title;
            public ShowingDeclinedMessageState(Object payment, Object text, Object title) {
                this.payment = payment;
                this.text = text;
                this.title = title;
            }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getText() { return (T) text; }
            @SuppressWarnings("unchecked") public <T> T getTitle() { return (T) title; }
        }
        final class ShowingSignatureMessageState extends BaseState {
            private final Object payment;
            private final Object text;
            private final Object title;
            public ShowingSignatureMessageState(Object payment, Object text, Object title) {
                this.payment = payment;
                this.text = text;
                this.title = title;
            }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getText() { return (T) text; }
            @SuppressWarnings("unchecked") public <T> T getTitle() { return (T) title; }
        }
        final class SignatureMessageShownState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            private final Object title;
            private final Object text;
            public SignatureMessageShownState(Object reader, Object cardReader, Object readerConfig, Object payment, Object title, Object text) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
                this.title = title;
                this.text = text;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            @SuppressWarnings("unchecked") public <T> T getTitle() { return (T) title; }
            @SuppressWarnings("unchecked") public <T> T getText() { return (T) text; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }
        final class WaitingForCardState extends BaseState implements PaymentState {
            private final Object reader;
            private final Object cardReader;
            private final Object readerConfig;
            private final Object payment;
            public WaitingForCardState(Object reader, Object cardReader, Object readerConfig, Object payment) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.payment = payment;
            }
            public app.cardreader.CardReaderInfo getReader() { return (app.cardreader.CardReaderInfo) reader; }
            public app.cardreader.CardReader getCardReader() { return (app.cardreader.CardReader) cardReader; }
            public reader.config.ReaderConfig getReaderConfig() { return (reader.config.ReaderConfig) readerConfig; }
            public app.payment.PaymentTransaction getPayment() { return (app.payment.PaymentTransaction) payment; }
            public app.payment.PaymentTransaction getTransaction() { return (app.payment.PaymentTransaction) payment; }
        }

    }
    // end of pinpad driver states

    // V2 driver states
    /**
     * The names the V2 driver's handlers read a state's reader (device, reader info), its card
     * reader (stage, snapshot) and its configuration (session) under. The V1 driver's states
     * declare getReader, getStage and getSession with their own types, so those three take the
     * caller's type.
     */
    interface V2Names {
        default <T> T getReader() {
            return null;
        }

        default CardReader getCardReader() {
            return null;
        }

        default ReaderConfig getReaderConfig() {
            return null;
        }

        default CardReaderInfo getDevice() {
            return getReader();
        }

        default CardReaderInfo getReaderInfo() {
            return getReader();
        }

        @SuppressWarnings("unchecked")
        default <T> T getStage() {
            return (T) getCardReader();
        }

        default CardReader getSnapshot() {
            return getCardReader();
        }

        default CardReader getAccount() {
            return getCardReader();
        }

        default ReaderConfig getCardInfo() {
            return getReaderConfig();
        }

        /** The configuration's states declare getConfig with their own type. */
        @SuppressWarnings("unchecked")
        default <T> T getConfig() {
            return (T) getReaderConfig();
        }

        @SuppressWarnings("unchecked")
        default <T> T getSession() {
            return (T) getReaderConfig();
        }

        final class AmountAcceptedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object amount;

            public AmountAcceptedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object amount) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.amount = amount;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getAmount() {
                return amount;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "AmountAccepted";
            }
        }

        final class AmountRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Object amount;
            private final PaymentTransaction transaction;

            public AmountRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, Object amount, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.amount = amount;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public Object getAmount() {
                return amount;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "AmountRequested";
            }
        }

        final class ApprovedDetachedFromReaderState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final ReaderCommand cardData;
            private final Object receipt;

            public ApprovedDetachedFromReaderState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, ReaderCommand cardData, Object receipt) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.cardData = cardData;
                this.receipt = receipt;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public ReaderCommand getCardData() {
                return cardData;
            }

            public Object getReceipt() {
                return receipt;
            }

            @Override
            public String toString() {
                return "ApprovedDetachedFromReader";
            }
        }

        final class AuthAcceptedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public AuthAcceptedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "AuthAccepted";
            }
        }

        final class AuthRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public AuthRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "AuthRequested";
            }
        }

        final class AwaitingPairingDataState extends BaseState {
            public static final AwaitingPairingDataState INSTANCE = new AwaitingPairingDataState();

            private AwaitingPairingDataState() {
            }

            @Override
            public String toString() {
                return "AwaitingPairingData";
            }
        }

        final class AwaitingReaderInfoState extends BaseState {
            public static final AwaitingReaderInfoState INSTANCE = new AwaitingReaderInfoState();

            private AwaitingReaderInfoState() {
            }

            @Override
            public String toString() {
                return "AwaitingReaderInfo";
            }
        }

        final class AwaitingSignatureState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object signature;

            public AwaitingSignatureState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object signature) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.signature = signature;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getSignature() {
                return signature;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "AwaitingSignature";
            }
        }

        final class AwaitingVerificationState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public AwaitingVerificationState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "AwaitingVerification";
            }
        }

        final class CardDataReceivedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public CardDataReceivedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "CardDataReceived";
            }
        }

        final class CardReadState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object request;
            private final Object callback;

            public CardReadState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object request, Object callback) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.request = request;
                this.callback = callback;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getRequest() {
                return request;
            }

            public Object getCallback() {
                return callback;
            }

            /** The pinpad driver's name for request (the card read). */
            public Object getCard() {
                return request;
            }

            /** The pinpad driver's name for callback (the read's details). */
            public Object getDetails() {
                return callback;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "CardRead";
            }
        }

        final class ConfigurationAcceptedState extends BaseState {
            private final CardReaderInfo reader;
            private final Object configuration;

            public ConfigurationAcceptedState(CardReaderInfo reader, Object configuration) {
                this.reader = reader;
                this.configuration = configuration;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public Object getConfiguration() {
                return configuration;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "ConfigurationAccepted";
            }
        }

        final class ConfigurationRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Object configuration;

            public ConfigurationRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, Object configuration) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.configuration = configuration;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public Object getConfiguration() {
                return configuration;
            }

            @Override
            public String toString() {
                return "ConfigurationRequested";
            }
        }

        final class ConfirmationPendingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object result;
            private final Object data;

            public ConfirmationPendingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object result, Object data) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.result = result;
                this.data = data;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getResult() {
                return result;
            }

            public Object getData() {
                return data;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "ConfirmationPending";
            }
        }

        final class ConfirmationRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Object data;
            private final Object result;
            private final PaymentTransaction transaction;

            public ConfirmationRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, Object data, Object result, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.data = data;
                this.result = result;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public Object getData() {
                return data;
            }

            public Object getResult() {
                return result;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "ConfirmationRequested";
            }
        }

        final class ConfirmedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object result;
            private final Object data;

            public ConfirmedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object result, Object data) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.result = result;
                this.data = data;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getResult() {
                return result;
            }

            public Object getData() {
                return data;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "Confirmed";
            }
        }

        final class CvmState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final SystemUiController.PromptStep arg4;
            private final Object request;
            private final Object callback;

            public CvmState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, SystemUiController.PromptStep arg4, Object request, Object callback) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.arg4 = arg4;
                this.request = request;
                this.callback = callback;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getRequest() {
                return request;
            }

            public Object getCallback() {
                return callback;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            public SystemUiController.PromptStep getCvmStatus() {
                return null;
            }

            @Override
            public String toString() {
                return "Cvm";
            }
        }

        final class DescriptorFetchBatchState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object commands;
            private final Object arg5;

            public DescriptorFetchBatchState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object commands, Object arg5) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.commands = commands;
                this.arg5 = arg5;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getCommands() {
                return commands;
            }

            @Override
            public String toString() {
                return "DescriptorFetchBatch";
            }
        }

        final class DescriptorFetchingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public DescriptorFetchingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "DescriptorFetching";
            }
        }

        final class DetachedFromTransportState extends BaseState {
            public static final DetachedFromTransportState INSTANCE = new DetachedFromTransportState();

            private DetachedFromTransportState() {
            }

            @Override
            public String toString() {
                return "DetachedFromTransport";
            }
        }

        final class ErrorState extends BaseState {
            public static final ErrorState INSTANCE = new ErrorState();

            private ErrorState() {
            }

            @Override
            public String toString() {
                return "Error";
            }
        }

        final class FallingAsleepState extends BaseState {
            public static final FallingAsleepState INSTANCE = new FallingAsleepState();

            private FallingAsleepState() {
            }

            @Override
            public String toString() {
                return "FallingAsleep";
            }
        }

        final class GratuityRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final boolean details;
            private final Gratuity gratuity;
            private final int percent;
            private final PaymentTransaction transaction;

            public GratuityRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, boolean details, Gratuity gratuity, int percent, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.details = details;
                this.gratuity = gratuity;
                this.percent = percent;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public boolean isDetails() {
                return details;
            }

            public Gratuity getGratuity() {
                return gratuity;
            }

            public int getPercent() {
                return percent;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public boolean getDetails() {
                return false;
            }

            @Override
            public String toString() {
                return "GratuityRequested";
            }
        }

        final class GratuitySelectedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReaderInfo readerInfoAlso;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object gratuity;
            private final Object percent;
            private final Object details;
            private final Object tipOption;
            private final Object label;
            private final Object failure;

            public GratuitySelectedState(CardReaderInfo reader, CardReaderInfo readerInfoAlso, ReaderConfig readerConfig, PaymentTransaction transaction, Object gratuity, Object percent, Object details, Object tipOption, Object label, Object failure) {
                this.reader = reader;
                this.readerInfoAlso = readerInfoAlso;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.gratuity = gratuity;
                this.percent = percent;
                this.details = details;
                this.tipOption = tipOption;
                this.label = label;
                this.failure = failure;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public CardReaderInfo getReaderInfoAlso() {
                return readerInfoAlso;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getGratuity() {
                return gratuity;
            }

            public Object getPercent() {
                return percent;
            }

            public Object getDetails() {
                return details;
            }

            public Object getTipOption() {
                return tipOption;
            }

            public Object getLabel() {
                return label;
            }

            public Object getFailure() {
                return failure;
            }

            @Override
            public String toString() {
                return "GratuitySelected";
            }
        }

        final class IdleState extends BaseState {
            public static final IdleState INSTANCE = new IdleState();

            private IdleState() {
            }

            @Override
            public String toString() {
                return "Idle";
            }
        }

        final class InterruptedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object reason;
            private final ReaderCommand cardData;

            public InterruptedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object reason, ReaderCommand cardData) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.reason = reason;
                this.cardData = cardData;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getReason() {
                return reason;
            }

            public ReaderCommand getCardData() {
                return cardData;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "Interrupted";
            }
        }

        final class KeyExchangeState extends BaseState {
            public static final KeyExchangeState INSTANCE = new KeyExchangeState();

            private KeyExchangeState() {
            }

            @Override
            public String toString() {
                return "KeyExchange";
            }
        }

        final class KeyExchangedState extends BaseState {
            public static final KeyExchangedState INSTANCE = new KeyExchangedState();

            private KeyExchangedState() {
            }

            @Override
            public String toString() {
                return "KeyExchanged";
            }
        }

        final class KeyVerifiedState extends BaseState {
            public static final KeyVerifiedState INSTANCE = new KeyVerifiedState();

            private KeyVerifiedState() {
            }

            @Override
            public String toString() {
                return "KeyVerified";
            }
        }

        final class OnlinePinEntranceCancelingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReaderInfo readerInfoAlso;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object attemptCount;
            private final ReaderCommand pinDetails;

            public OnlinePinEntranceCancelingState(CardReaderInfo reader, CardReaderInfo readerInfoAlso, ReaderConfig readerConfig, PaymentTransaction transaction, Object attemptCount, ReaderCommand pinDetails) {
                this.reader = reader;
                this.readerInfoAlso = readerInfoAlso;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.attemptCount = attemptCount;
                this.pinDetails = pinDetails;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public CardReaderInfo getReaderInfoAlso() {
                return readerInfoAlso;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getAttemptCount() {
                return attemptCount;
            }

            public ReaderCommand getPinDetails() {
                return pinDetails;
            }

            @Override
            public String toString() {
                return "OnlinePinEntranceCanceling";
            }
        }

        final class OnlineProcessingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object outcome;
            private final Object response;
            private final Object authorization;

            public OnlineProcessingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object outcome, Object response, Object authorization) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.outcome = outcome;
                this.response = response;
                this.authorization = authorization;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getOutcome() {
                return outcome;
            }

            public Object getResponse() {
                return response;
            }

            public Object getAuthorization() {
                return authorization;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "OnlineProcessing";
            }
        }

        final class PairedState extends BaseState {
            public static final PairedState INSTANCE = new PairedState();

            private PairedState() {
            }

            @Override
            public String toString() {
                return "Paired";
            }
        }

        final class PairingChallengeState extends BaseState {
            private final Object arg0;

            public PairingChallengeState(Object arg0) {
                this.arg0 = arg0;
            }

            @Override
            public String toString() {
                return "PairingChallenge";
            }
        }

        final class PairingDataState extends BaseState {
            private final Object data;

            public PairingDataState(Object data) {
                this.data = data;
            }

            public Object getData() {
                return data;
            }

            @Override
            public String toString() {
                return "PairingData";
            }
        }

        final class PairingErrorState extends BaseState {
            public static final PairingErrorState INSTANCE = new PairingErrorState();

            private PairingErrorState() {
            }

            @Override
            public String toString() {
                return "PairingError";
            }
        }

        final class PairingResponseState extends BaseState {
            private final Object arg0;

            public PairingResponseState(Object arg0) {
                this.arg0 = arg0;
            }

            @Override
            public String toString() {
                return "PairingResponse";
            }
        }

        final class PaymentFailingState extends BaseState implements PaymentState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final PaymentError errorMessage;

            public PaymentFailingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, PaymentError errorMessage) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.errorMessage = errorMessage;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public PaymentError getErrorMessage() {
                return errorMessage;
            }

            @Override
            public String toString() {
                return "PaymentFailing";
            }
        }

        final class PinEntranceCancelingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReaderInfo readerInfoAlso;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object attemptCount;
            private final Object descriptors;
            private final Object message;

            public PinEntranceCancelingState(CardReaderInfo reader, CardReaderInfo readerInfoAlso, ReaderConfig readerConfig, PaymentTransaction transaction, Object attemptCount, Object descriptors, Object message) {
                this.reader = reader;
                this.readerInfoAlso = readerInfoAlso;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.attemptCount = attemptCount;
                this.descriptors = descriptors;
                this.message = message;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public CardReaderInfo getReaderInfoAlso() {
                return readerInfoAlso;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getAttemptCount() {
                return attemptCount;
            }

            public Object getDescriptors() {
                return descriptors;
            }

            public Object getMessage() {
                return message;
            }

            @Override
            public String toString() {
                return "PinEntranceCanceling";
            }
        }

        final class PrintAcceptedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object result;
            private final Object data;

            public PrintAcceptedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object result, Object data) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.result = result;
                this.data = data;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getResult() {
                return result;
            }

            public Object getData() {
                return data;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "PrintAccepted";
            }
        }

        final class PrintRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Object data;
            private final Object result;
            private final PaymentTransaction transaction;

            public PrintRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, Object data, Object result, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.data = data;
                this.result = result;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public Object getData() {
                return data;
            }

            public Object getResult() {
                return result;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "PrintRequested";
            }
        }

        final class ReaderConnectedState extends BaseState {
            private final Object arg0;

            public ReaderConnectedState(Object arg0) {
                this.arg0 = arg0;
            }

            @Override
            public String toString() {
                return "ReaderConnected";
            }
        }

        final class ReaderInfoErrorState extends BaseState {
            public static final ReaderInfoErrorState INSTANCE = new ReaderInfoErrorState();

            private ReaderInfoErrorState() {
            }

            @Override
            public String toString() {
                return "ReaderInfoError";
            }
        }

        final class ReaderInfoRefreshedState extends BaseState {
            private final CardReaderInfo reader;
            private final ReaderConfig readerConfig;
            private final Object arg2;

            public ReaderInfoRefreshedState(CardReaderInfo reader, ReaderConfig readerConfig, Object arg2) {
                this.reader = reader;
                this.readerConfig = readerConfig;
                this.arg2 = arg2;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "ReaderInfoRefreshed";
            }
        }

        final class ReceiptAcceptedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object result;
            private final Object data;

            public ReceiptAcceptedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object result, Object data) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.result = result;
                this.data = data;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getResult() {
                return result;
            }

            public Object getData() {
                return data;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "ReceiptAccepted";
            }
        }

        final class ReceiptRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Object data;
            private final Object result;
            private final PaymentTransaction transaction;

            public ReceiptRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, Object data, Object result, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.data = data;
                this.result = result;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public Object getData() {
                return data;
            }

            public Object getResult() {
                return result;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "ReceiptRequested";
            }
        }

        final class ReceivingPaymentDataState extends BaseState implements PaymentState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object info;
            private final List<byte[]> chunks;

            public ReceivingPaymentDataState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object info, List<byte[]> chunks) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.info = info;
                this.chunks = chunks;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getInfo() {
                return info;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            public List<byte[]> getChunks() {
                return chunks;
            }

            @Override
            public String toString() {
                return "ReceivingPaymentData";
            }
        }

        final class ReconnectPendingState extends BaseState {
            public static final ReconnectPendingState INSTANCE = new ReconnectPendingState();

            private ReconnectPendingState() {
            }

            @Override
            public String toString() {
                return "ReconnectPending";
            }
        }

        final class ReconnectingState extends BaseState {
            public static final ReconnectingState INSTANCE = new ReconnectingState();

            private ReconnectingState() {
            }

            @Override
            public String toString() {
                return "Reconnecting";
            }
        }

        final class RefreshingReaderInfoState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Object details;

            public RefreshingReaderInfoState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, Object details) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.details = details;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public Object getDetails() {
                return details;
            }

            @Override
            public String toString() {
                return "RefreshingReaderInfo";
            }
        }

        final class RemoveCardRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final ReaderCommand cardData;
            private final PaymentError errorMessage;
            private final Object reason;
            private final PaymentTransaction transaction;

            public RemoveCardRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, ReaderCommand cardData, PaymentError errorMessage, Object reason, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.cardData = cardData;
                this.errorMessage = errorMessage;
                this.reason = reason;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public ReaderCommand getCardData() {
                return cardData;
            }

            public PaymentError getErrorMessage() {
                return errorMessage;
            }

            public Object getReason() {
                return reason;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "RemoveCardRequested";
            }
        }

        final class RestartRequiredState extends BaseState {
            public static final RestartRequiredState INSTANCE = new RestartRequiredState();

            private RestartRequiredState() {
            }

            @Override
            public String toString() {
                return "RestartRequired";
            }
        }

        final class RestartingState extends BaseState {
            private final Object reason;

            public RestartingState(Object reason) {
                this.reason = reason;
            }

            public Object getReason() {
                return reason;
            }

            @Override
            public String toString() {
                return "Restarting";
            }
        }

        final class ResultPendingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public ResultPendingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "ResultPending";
            }
        }

        final class SignatureRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final ReaderCommand details;
            private final PaymentError errorMessage;
            private final PaymentSessionDetails receipt;
            private final SignatureRequest signature;
            private final PaymentTransaction transaction;

            public SignatureRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, ReaderCommand details, PaymentError errorMessage, PaymentSessionDetails receipt, SignatureRequest signature, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.details = details;
                this.errorMessage = errorMessage;
                this.receipt = receipt;
                this.signature = signature;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public ReaderCommand getDetails() {
                return details;
            }

            public PaymentError getErrorMessage() {
                return errorMessage;
            }

            public PaymentSessionDetails getReceipt() {
                return receipt;
            }

            public SignatureRequest getSignature() {
                return signature;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "SignatureRequested";
            }
        }

        final class StandbyAcceptedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public StandbyAcceptedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "StandbyAccepted";
            }
        }

        final class StandbyRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public StandbyRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "StandbyRequested";
            }
        }

        final class SwitchingToProcessingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final String name;

            public SwitchingToProcessingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, String name) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.name = name;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return "SwitchingToProcessing";
            }
        }

        final class TransactionAbortedDetachedFromReaderState extends BaseState {
            public static final TransactionAbortedDetachedFromReaderState INSTANCE = new TransactionAbortedDetachedFromReaderState();

            private TransactionAbortedDetachedFromReaderState() {
            }

            @Override
            public String toString() {
                return "TransactionAbortedDetachedFromReader";
            }
        }

        final class TransactionAuthBatchPendingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final ReaderCommand details;
            private final PaymentTransaction transaction;

            public TransactionAuthBatchPendingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, ReaderCommand details, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.details = details;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public ReaderCommand getDetails() {
                return details;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionAuthBatchPending";
            }
        }

        final class TransactionCompletingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public TransactionCompletingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionCompleting";
            }
        }

        final class TransactionPreparationFailedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReaderInfo readerInfoAlso;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object failure;

            public TransactionPreparationFailedState(CardReaderInfo reader, CardReaderInfo readerInfoAlso, ReaderConfig readerConfig, PaymentTransaction transaction, Object failure) {
                this.reader = reader;
                this.readerInfoAlso = readerInfoAlso;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.failure = failure;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public CardReaderInfo getReaderInfoAlso() {
                return readerInfoAlso;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getFailure() {
                return failure;
            }

            @Override
            public String toString() {
                return "TransactionPreparationFailed";
            }
        }

        final class TransactionPreparingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public TransactionPreparingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionPreparing";
            }
        }

        final class TransactionProcessingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public TransactionProcessingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionProcessing";
            }
        }

        final class TransactionResultState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object outcome;
            private final Object response;
            private final Object authorization;
            private final Object arg7;

            public TransactionResultState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object outcome, Object response, Object authorization, Object arg7) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.outcome = outcome;
                this.response = response;
                this.authorization = authorization;
                this.arg7 = arg7;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getOutcome() {
                return outcome;
            }

            public Object getResponse() {
                return response;
            }

            public Object getAuthorization() {
                return authorization;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "TransactionResult";
            }
        }

        final class TransactionStartFailedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public TransactionStartFailedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "TransactionStartFailed";
            }
        }

        final class TransactionStartingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Object callback;
            private final PaymentError errorMessage;
            private final Object request;
            private final PaymentTransaction transaction;

            public TransactionStartingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, Object callback, PaymentError errorMessage, Object request, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.callback = callback;
                this.errorMessage = errorMessage;
                this.request = request;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public Object getCallback() {
                return callback;
            }

            public PaymentError getErrorMessage() {
                return errorMessage;
            }

            public Object getRequest() {
                return request;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @Override
            public String toString() {
                return "TransactionStarting";
            }
        }

        final class TransactionUpdatedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;

            public TransactionUpdatedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "TransactionUpdated";
            }
        }

        final class UpdateAcceptedState extends BaseState {
            private final CardReaderInfo reader;
            private final Object request;

            public UpdateAcceptedState(CardReaderInfo reader, Object request) {
                this.reader = reader;
                this.request = request;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            public Object getRequest() {
                return request;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "UpdateAccepted";
            }
        }

        final class UpdateConfirmingState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Command.CommandBuilder selection;

            public UpdateConfirmingState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, Command.CommandBuilder selection) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.selection = selection;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public Command.CommandBuilder getSelection() {
                return selection;
            }

            @Override
            public String toString() {
                return "UpdateConfirming";
            }
        }

        final class UpdateRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final Object request;

            public UpdateRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, Object request) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.request = request;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public Object getRequest() {
                return request;
            }

            @Override
            public String toString() {
                return "UpdateRequested";
            }
        }

        final class VerificationState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;
            private final PaymentTransaction transaction;
            private final Object verification;
            private final Object method;
            private final boolean arg6;

            public VerificationState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig, PaymentTransaction transaction, Object verification, Object method, boolean arg6) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
                this.transaction = transaction;
                this.verification = verification;
                this.method = method;
                this.arg6 = arg6;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            public PaymentTransaction getTransaction() {
                return transaction;
            }

            public Object getVerification() {
                return verification;
            }

            public Object getMethod() {
                return method;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "Verification";
            }
        }

        final class WaitingAcceptedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public WaitingAcceptedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T getSession() {
                return (T) reader;
            }

            @Override
            public String toString() {
                return "WaitingAccepted";
            }
        }

        final class WaitingRequestedState extends BaseState {
            private final CardReaderInfo reader;
            private final CardReader cardReader;
            private final ReaderConfig readerConfig;

            public WaitingRequestedState(CardReaderInfo reader, CardReader cardReader, ReaderConfig readerConfig) {
                this.reader = reader;
                this.cardReader = cardReader;
                this.readerConfig = readerConfig;
            }

            @Override
            public CardReaderInfo getReader() {
                return reader;
            }

            @Override
            public CardReader getCardReader() {
                return cardReader;
            }

            @Override
            public ReaderConfig getReaderConfig() {
                return readerConfig;
            }

            @Override
            public String toString() {
                return "WaitingRequested";
            }
        }
    }
}
