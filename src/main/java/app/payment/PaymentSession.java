/*
 * Declares the public contract of a card payment session. Callers build one through FACTORY, watch
 * its progress through getState, and push Event objects into dispatch. Each step of the payment is
 * an immutable State snapshot, running from Initial through requirement checks, reader search and
 * connection, gratuity, installments, card reading, accessibility modes, PIN and signature, and
 * ending in Completed or Failed. The snapshots carry more context as the steps go on: first a
 * TransactionResult, then a PaymentTransaction, then the chosen ReaderInfo and StatefulReader, and
 * once a card is read, a CardType.
 */
package app.payment;

import android.os.Parcelable;

import app.cardreader.AccessibilityConfig;
import app.cardreader.AccessibilityMode;
import app.cardreader.CardOption;
import app.cardreader.ReaderState;
import app.cardreader.ReaderStore;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import platform.ClockFactory;
import update.UpdateReaderError;
import app.state2.ObservableState;
import app.tipping.PaymentConfig;
import app.tipping.PaymentController;
import gratuity.Gratuity;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Implementations expose an id, a CardInfo, an observable State stream and a single dispatch entry
 * point for events. The only way this interface offers to build one is FACTORY.create, which
 * returns a PaymentSessionMachine, so all behaviour behind dispatch comes from that class.
 */
public interface PaymentSession {

    /**
     * Root of every session snapshot. Each subclass is final, holds only final fields set once in
     * its constructor, and has no setters, so a snapshot never changes after it is built and a new
     * step needs a new object. None of these classes override equals or hashCode, so two snapshots
     * with identical field values are still unequal, and equals only matches the very same
     * instance. toString yields a short log label that often differs from the class name.
     */
    abstract class State {
        /**
         * The marker argument only routes the call to the private constructor. Every subclass
         * below passes null here and the value is never read, so no null check is needed.
         */
        public State(DefaultConstructorMarker marker) {
            this();
        }

        private State() {
        }

        /**
         * Carries no data, and the private constructor allows only the INSTANCE object to exist.
         * Because equals is inherited from Object, testing a state with equals or == against
         * INSTANCE are the same check.
         */
        public static final class Initial extends State {
            public static final PaymentSession.State.Initial INSTANCE = new PaymentSession.State.Initial();

            private Initial() {
                super(null);
            }

            public String toString() {
                return "Initial";
            }
        }

        /**
         * Holds the TransactionResult the session was started with, before any requirement is
         * settled. getResult, getPayment and getCardSession form a chain of delegating calls, so
         * all three return the same reference and changing the field affects every name at once.
         */
        public static final class CheckingRequirements extends State {
            private final TransactionResult result;

            public CheckingRequirements(TransactionResult result) {
                super(null);
                this.result = result;
            }

            public final TransactionResult getResult() {
                return this.result;
            }

            /** The session machine's name for getResult. */
            public final TransactionResult getPayment() {
                return getResult();
            }

            /** The card event reporter's name for getPayment. */
            public final TransactionResult getCardSession() {
                return getPayment();
            }

            public String toString() {
                return "CheckingRequirements";
            }
        }

        /**
         * Keeps the TransactionResult together with the CardOption entries that were refused. Its
         * list uses the same element type as the RequirementsDenied event's list, and its toString
         * label equals the text that starts that event's label.
         */
        public static final class RequirementsDeniedState extends State {
            private final TransactionResult result;
            private final List<CardOption> requirements;

            public RequirementsDeniedState(TransactionResult result, List<? extends CardOption> requirements) {
                super(null);
                this.result = result;
                // This unchecked cast only retypes the reference; the list the caller passed is
                // kept as is, so later changes the caller makes to it show through
                // getRequirements. A null list is accepted and returned as null.
                this.requirements = (List<CardOption>) requirements;
            }

            public final TransactionResult getResult() {
                return this.result;
            }

            /** The session machine's name for getResult. */
            public final TransactionResult getPayment() {
                return getResult();
            }

            /** The card event reporter's name for getPayment. */
            public final TransactionResult getCardSession() {
                return getPayment();
            }

            public final List<CardOption> getRequirements() {
                return this.requirements;
            }

            /**
             * The event with the same name logs as "RequirementsDenied [list]", so a bare
             * "RequirementsDenied" in a log marks this state, not the event.
             */
            public String toString() {
                return "RequirementsDenied";
            }
        }

        /**
         * The last of the three states keyed by TransactionResult rather than PaymentTransaction.
         * Code that needs a PaymentTransaction cannot get one from CheckingRequirements,
         * RequirementsDeniedState or this class.
         */
        public static final class LoadingConfiguration extends State {
            private final TransactionResult result;

            public LoadingConfiguration(TransactionResult result) {
                super(null);
                this.result = result;
            }

            public final TransactionResult getResult() {
                return this.result;
            }

            /** The session machine's name for getResult. */
            public final TransactionResult getPayment() {
                return getResult();
            }

            /** The card event reporter's name for getPayment. */
            public final TransactionResult getCardSession() {
                return getPayment();
            }

            public String toString() {
                // The log label is "LoadingPaymentInfo", not the class name, so log searches must
                // use this text.
                return "LoadingPaymentInfo";
            }
        }

        /**
         * The first state keyed by a PaymentTransaction. It also carries readerIds, which
         * getExcludedReaderIds returns as well. The set is stored by reference, not copied, and
         * the same field appears in NoReaderAvailable, SelectingReader, ReservingReader and both
         * waiting states; no state from WakingUpReader onward stores it.
         */
        public static final class SearchingReaders extends State {
            private final PaymentTransaction transaction;
            private final Set<String> readerIds;

            public SearchingReaders(PaymentTransaction transaction, Set<String> readerIds) {
                super(null);
                this.transaction = transaction;
                this.readerIds = readerIds;
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            /** The session machine's name for getReaderIds. */
            public final Set<String> getExcludedReaderIds() {
                return getReaderIds();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            /**
             * Logs as "LoadingReaders" rather than the class name.
             */
            public String toString() {
                return "LoadingReaders";
            }
        }

        /**
         * Same two fields as SearchingReaders and no reader list, so a consumer showing this state
         * has no candidates to offer. Only the class type tells the two states apart.
         */
        public static final class NoReaderAvailable extends State {
            private final PaymentTransaction transaction;
            private final Set<String> readerIds;

            public NoReaderAvailable(PaymentTransaction transaction, Set<String> readerIds) {
                super(null);
                this.transaction = transaction;
                this.readerIds = readerIds;
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            /** The session machine's name for getReaderIds. */
            public final Set<String> getExcludedReaderIds() {
                return getReaderIds();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public String toString() {
                return "NoReaderAvailable";
            }
        }

        /**
         * Adds the list of ReaderContext candidates to the transaction and the excluded-id set.
         * This class does not check that the list and the set agree. The SelectReader event
         * identifies its choice by a String, the same element type as readerIds.
         */
        public static final class SelectingReader extends State {
            private final PaymentTransaction transaction;
            private final List<ReaderContext> readers;
            private final Set<String> readerIds;

            public SelectingReader(PaymentTransaction paymentTransaction, List<ReaderContext> readers, Set<String> readerIds) {
                super(null);
                this.transaction = paymentTransaction;
                this.readers = readers;
                this.readerIds = readerIds;
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            /** The session machine's name for getReaderIds. */
            public final Set<String> getExcludedReaderIds() {
                return getReaderIds();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final List<ReaderContext> getReaders() {
                return this.readers;
            }

            public String toString() {
                // The label "SelectReader" is also the prefix of the SelectReader event's label,
                // which adds the id in brackets, so a bracketed entry is the event and a bare one
                // is this state.
                return "SelectReader";
            }
        }

        /**
         * The first state bound to one concrete reader, holding both its ReaderInfo and the
         * StatefulReader handle. Every later reader-bound state carries the same pair, and
         * getCardDataRequest is only another route to the ReaderInfo, not a separate request
         * object.
         */
        public static final class ReservingReader extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final Set<String> readerIds;
            private final StatefulReader cardReader;

            public ReservingReader(PaymentTransaction transaction, ReaderInfo reader, Set<String> readerIds, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.readerIds = readerIds;
                this.cardReader = cardReader;
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            /** The session machine's name for getReaderIds. */
            public final Set<String> getExcludedReaderIds() {
                return getReaderIds();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "ReservingReader";
            }
        }

        /**
         * Adds a long timeout to the reservation data. The value is stored exactly as passed, with
         * no unit conversion, range or sign check, so zero or negative values are kept, and
         * getDeadline returns the identical number.
         */
        public static final class WaitingReaderConnected extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final Set<String> readerIds;
            private final long timeout;
            private final StatefulReader cardReader;

            public WaitingReaderConnected(PaymentTransaction transaction, ReaderInfo reader, Set<String> set, long timeout, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.readerIds = set;
                this.timeout = timeout;
                this.cardReader = cardReader;
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            /** The session machine's name for getReaderIds. */
            public final Set<String> getExcludedReaderIds() {
                return getReaderIds();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public final long getTimeout() {
                return this.timeout;
            }

            /** The session machine's name for getTimeout. */
            public final long getDeadline() {
                return getTimeout();
            }

            public String toString() {
                return "WaitingReaderConnected";
            }
        }

        /**
         * Field for field identical to WaitingReaderConnected. Only the class and the label
         * differ, so branching code must test the exact type to tell a connect wait from a
         * power-on wait.
         */
        public static final class WaitingReaderTurnedOn extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final Set<String> readerIds;
            private final long timeout;
            private final StatefulReader cardReader;

            public WaitingReaderTurnedOn(PaymentTransaction transaction, ReaderInfo reader, Set<String> set, long timeout, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.readerIds = set;
                this.timeout = timeout;
                this.cardReader = cardReader;
            }

            public final Set<String> getReaderIds() {
                return this.readerIds;
            }

            /** The session machine's name for getReaderIds. */
            public final Set<String> getExcludedReaderIds() {
                return getReaderIds();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public final long getTimeout() {
                return this.timeout;
            }

            /** The session machine's name for getTimeout. */
            public final long getDeadline() {
                return getTimeout();
            }

            public String toString() {
                return "WaitingReaderTurnedOn";
            }
        }

        /**
         * Drops both readerIds and timeout and keeps the transaction, the reader and its handle.
         * This three-field shape recurs in ReaderRebooting, InitializingReader, StartingPayment,
         * WaitingForCard, CancelingAccessibilityMode and Canceling.
         */
        public static final class WakingUpReader extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final StatefulReader cardReader;

            public WakingUpReader(PaymentTransaction transaction, ReaderInfo reader, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardReader = cardReader;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "WakingUpReader";
            }
        }

        /**
         * Adds a double progress value, stored without clamping, so anything the producer passes,
         * including NaN, appears unchanged in getProgress and in the log label.
         */
        public static final class ReaderUpdating extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final double progress;
            private final StatefulReader cardReader;

            public ReaderUpdating(PaymentTransaction transaction, ReaderInfo reader, double progress, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.progress = progress;
                this.cardReader = cardReader;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final double getProgress() {
                return this.progress;
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            /**
             * The label embeds the raw double, so a progress of 0.25 logs as "ReaderUpdating
             * [0.25]". Because Java prints doubles with at least one decimal digit, a value of 1
             * logs as "ReaderUpdating [1.0]".
             */
            public String toString() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("ReaderUpdating [");
                stringBuilder.append(this.progress);
                stringBuilder.append("]");
                return stringBuilder.toString();
            }
        }

        /**
         * Keeps the UpdateReaderError next to the reader data, so a consumer can show the failure
         * and still reach the reader handle for a retry or a release. getErrorInfo returns the
         * same object as getError.
         */
        public static final class UpdateFailed extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final UpdateReaderError error;
            private final StatefulReader cardReader;

            public UpdateFailed(PaymentTransaction transaction, ReaderInfo reader, UpdateReaderError error, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.error = error;
                this.cardReader = cardReader;
            }

            public final UpdateReaderError getError() {
                return this.error;
            }

            /** The card event reporter's name for getError. */
            public final UpdateReaderError getErrorInfo() {
                return getError();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            /**
             * The error goes through StringBuilder.append(Object), which writes "null" for a null
             * reference, so a missing error logs as "UpdateFailed [null]" instead of throwing.
             */
            public String toString() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("UpdateFailed [");
                stringBuilder.append(this.error);
                stringBuilder.append("]");
                return stringBuilder.toString();
            }
        }

        /**
         * Same three fields as WakingUpReader. Only the type distinguishes a reboot from a
         * wake-up.
         */
        public static final class ReaderRebooting extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final StatefulReader cardReader;

            public ReaderRebooting(PaymentTransaction transaction, ReaderInfo reader, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardReader = cardReader;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "ReaderRebooting";
            }
        }

        /**
         * Carries the transaction, the reader and its handle while the reader is being prepared;
         * no gratuity, installment or card data exists yet at this step.
         */
        public static final class InitializingReader extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final StatefulReader cardReader;

            public InitializingReader(PaymentTransaction transaction, ReaderInfo reader, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardReader = cardReader;
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            /**
             * Logs as "Preparing", which does not match the class name; search logs for this
             * label.
             */
            public String toString() {
                return "Preparing";
            }
        }

        /**
         * Adds the Gratuity settings, an int count and an enabled flag to the reader data.
         * getOptions is a second route to the Gratuity, and no check ties count or enabled to the
         * gratuity object.
         */
        public static final class WaitingForGratuity extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final Gratuity gratuity;
            /**
             * Stored as given, with no lower bound, so zero or negative counts pass through
             * unchanged.
             */
            private final int count;
            private final boolean enabled;
            private final StatefulReader cardReader;

            public WaitingForGratuity(PaymentTransaction transaction, ReaderInfo reader, Gratuity gratuity, int count, boolean enabled, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.gratuity = gratuity;
                this.count = count;
                this.enabled = enabled;
                this.cardReader = cardReader;
            }

            public final boolean isEnabled() {
                return this.enabled;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final int getCount() {
                return this.count;
            }

            public final Gratuity getGratuity() {
                return this.gratuity;
            }

            /** The session machine's name for getGratuity. */
            public final Gratuity getOptions() {
                return getGratuity();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "WaitingForGratuity";
            }
        }

        /**
         * Adds the chosen gratuity value as a boxed Long next to the Gratuity settings. The value
         * is never checked for null, so a caller that unboxes getValue, getTippingAmount or
         * getOption into a long gets a NullPointerException when no value is set. getTippingPreset
         * returns the enabled flag, not a preset object.
         */
        public static final class SelectingGratuity extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final Gratuity gratuity;
            private final Long value;
            private final boolean enabled;
            private final StatefulReader cardReader;

            public SelectingGratuity(PaymentTransaction transaction, ReaderInfo reader, Gratuity gratuity, Long value, boolean enabled, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.gratuity = gratuity;
                this.value = value;
                this.enabled = enabled;
                this.cardReader = cardReader;
            }

            public final Long getValue() {
                return this.value;
            }

            /** The card event reporter's name for getValue. */
            public final Long getTippingAmount() {
                return getValue();
            }

            /** The session machine's name for getValue. */
            public final Long getOption() {
                return getValue();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final Gratuity getGratuity() {
                return this.gratuity;
            }

            /** The session machine's name for getGratuity. */
            public final Gratuity getOptions() {
                return getGratuity();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public final boolean isEnabled() {
                return this.enabled;
            }

            /** The card event reporter's name for isEnabled. */
            public final boolean getTippingPreset() {
                return isEnabled();
            }

            public String toString() {
                return "SelectingGratuity";
            }
        }

        /**
         * Adds a DeviceInfo to the gratuity and reader data; it is the only state here that stores
         * one. getOptions returns the Gratuity, just as it does in the two states before.
         */
        public static final class ConfirmingGratuity extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final Gratuity gratuity;
            private final DeviceInfo deviceInfo;
            private final StatefulReader cardReader;

            public ConfirmingGratuity(PaymentTransaction transaction, ReaderInfo reader, Gratuity gratuity, DeviceInfo deviceInfo, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.gratuity = gratuity;
                this.deviceInfo = deviceInfo;
                this.cardReader = cardReader;
            }

            public final DeviceInfo getDeviceInfo() {
                return this.deviceInfo;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final Gratuity getGratuity() {
                return this.gratuity;
            }

            /** The session machine's name for getGratuity. */
            public final Gratuity getOptions() {
                return getGratuity();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            /**
             * The label is "WrongGratuityValue", not the class name, so a log line with this text
             * comes from ConfirmingGratuity.
             */
            public String toString() {
                return "WrongGratuityValue";
            }
        }

        /**
         * Offers a list of InstallmentOption entries, kept by reference, next to the reader data;
         * getOptions returns the same list. The SelectInstallment event then carries a single
         * InstallmentOption of the same type.
         */
        public static final class SelectInstallmentState extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final List<InstallmentOption> installments;
            private final StatefulReader cardReader;

            public SelectInstallmentState(PaymentTransaction transaction, ReaderInfo reader, List<InstallmentOption> installments, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.installments = installments;
                this.cardReader = cardReader;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final List<InstallmentOption> getInstallments() {
                return this.installments;
            }

            /** The session machine's name for getInstallments. */
            public final List<InstallmentOption> getOptions() {
                return getInstallments();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                // Its label is a prefix of the SelectInstallment event's label, which adds the
                // option type and count in brackets, so only the brackets tell the two apart in
                // logs.
                return "SelectInstallment";
            }
        }

        /**
         * Holds one InstallmentOption, reachable through getInstallment, getInstallmentOption and
         * getOption, which all resolve to the same field.
         */
        public static final class SelectingInstallment extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final InstallmentOption installment;
            private final StatefulReader cardReader;

            public SelectingInstallment(PaymentTransaction transaction, ReaderInfo reader, InstallmentOption installment, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.installment = installment;
                this.cardReader = cardReader;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final InstallmentOption getInstallment() {
                return this.installment;
            }

            /** The card event reporter's name for getInstallment. */
            public final InstallmentOption getInstallmentOption() {
                return getInstallment();
            }

            /** The session machine's name for getInstallment. */
            public final InstallmentOption getOption() {
                return getInstallment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "SelectingInstallment";
            }
        }

        /**
         * Same three-field shape as WakingUpReader; it marks the start of the payment on the
         * already prepared reader.
         */
        public static final class StartingPayment extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final StatefulReader cardReader;

            public StartingPayment(PaymentTransaction transaction, ReaderInfo reader, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardReader = cardReader;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            /**
             * Logs as "Initializing", while the Initialize event logs as "Start"; the labels cross
             * over, so logs cannot be read by matching label text to class names.
             */
            public String toString() {
                return "Initializing";
            }
        }

        /**
         * The reader asks for a card; the session waits for it to be presented.
         */
        public static final class WaitingForCard extends State {
            /**
             * Same fields as StartingPayment. No CardType is kept yet; that field first appears in
             * CardPresented.
             */
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final StatefulReader cardReader;

            public WaitingForCard(PaymentTransaction transaction, ReaderInfo reader, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardReader = cardReader;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "WaitingForCard";
            }
        }

        /**
         * Adds the list of AccessibilityMode entries a cardholder may switch to while presenting a
         * card. The list is kept by reference, and an empty list is accepted without a check.
         */
        public static final class PresentCard extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final List<AccessibilityMode> modes;
            private final StatefulReader cardReader;

            public PresentCard(PaymentTransaction transaction, ReaderInfo reader, List<? extends AccessibilityMode> modes, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                // This unchecked cast only retypes the reference; the caller's list is stored as
                // is and later changes to it show through getModes and getAccessibilityModes.
                this.modes = (List<AccessibilityMode>) modes;
                this.cardReader = cardReader;
            }

            public final List<AccessibilityMode> getModes() {
                return this.modes;
            }

            /** The session machine's name for getModes. */
            public final List<AccessibilityMode> getAccessibilityModes() {
                return getModes();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "PresentCard";
            }
        }

        /**
         * Holds the one AccessibilityMode being activated. Its type matches the
         * SelectAccessibilityMode event's payload, and it is kept with the reader data so the mode
         * stays known during activation.
         */
        public static final class ActivatingAccessibilityMode extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final AccessibilityMode mode;
            private final StatefulReader cardReader;

            public ActivatingAccessibilityMode(PaymentTransaction transaction, ReaderInfo reader, AccessibilityMode mode, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.mode = mode;
                this.cardReader = cardReader;
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                // The label describes preparation of the configuration rather than activation, so
                // log searches must use this exact text.
                return "PreparingAccessibilityConfiguration";
            }
        }

        /**
         * Adds both the active mode and the list of AccessibilityConfig choices for it. The
         * ConfigureAccessibilityMode event carries one AccessibilityConfig, the element type of
         * this list.
         */
        public static final class AccessibilityConfiguration extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final AccessibilityMode mode;
            private final List<AccessibilityConfig> configs;
            private final StatefulReader cardReader;

            public AccessibilityConfiguration(PaymentTransaction transaction, ReaderInfo reader, AccessibilityMode mode, List<? extends AccessibilityConfig> configs, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.mode = mode;
                // The unchecked cast keeps the caller's list instance unchanged, so getConfigs
                // shows any later changes the caller makes to that list.
                this.configs = (List<AccessibilityConfig>) configs;
                this.cardReader = cardReader;
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }

            public final List<AccessibilityConfig> getConfigs() {
                return this.configs;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            /**
             * ConfiguringAccessibility returns this same label, so in logs the two states look
             * identical and only the class type separates them.
             */
            public String toString() {
                return "AccessibilityConfiguration";
            }
        }

        /**
         * Holds the mode together with the single AccessibilityConfig being applied. getValue
         * returns that config, so in this state getValue has no link to any gratuity value.
         */
        public static final class ConfiguringAccessibility extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final AccessibilityMode mode;
            private final AccessibilityConfig config;
            private final StatefulReader cardReader;

            public ConfiguringAccessibility(PaymentTransaction transaction, ReaderInfo reader, AccessibilityMode mode, AccessibilityConfig config, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.mode = mode;
                this.config = config;
                this.cardReader = cardReader;
            }

            public final AccessibilityConfig getConfig() {
                return this.config;
            }

            /** The session machine's name for getConfig. */
            public final AccessibilityConfig getValue() {
                return getConfig();
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "AccessibilityConfiguration";
            }
        }

        /**
         * Keeps only the transaction, the reader and its handle; no mode or config is stored while
         * a mode is cancelled.
         */
        public static final class CancelingAccessibilityMode extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final StatefulReader cardReader;

            public CancelingAccessibilityMode(PaymentTransaction transaction, ReaderInfo reader, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardReader = cardReader;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            /**
             * The CancelAccessibilityMode event logs as "CancelAccessibilityConfiguration", so the
             * state and the event that share a name have different labels.
             */
            public String toString() {
                return "CancelAccessibilityMode";
            }
        }

        /**
         * The first state that records the card's CardType, held in cardType and returned by
         * getEntryMode. getCardType and getEmailAddress both delegate to getEntryMode, so all
         * three return the same CardType value.
         */
        public static final class CardPresented extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final StatefulReader cardReader;

            public CardPresented(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.cardReader = cardReader;
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** The accessibility manager's name for getEntryMode. */
            public final CardType getCardType() {
                return getEntryMode();
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "CardPresented";
            }
        }

        /**
         * Adds the list of Identified applications found on the card, together with the CardType.
         * The SelectApplication event picks one by an int index, and nothing in these classes
         * checks that index against the size of this list.
         */
        public static final class SelectingApplication extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final List<Identified> apps;
            private final StatefulReader cardReader;

            public SelectingApplication(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, List<? extends Identified> apps, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                // The unchecked cast keeps the caller's list instance, so getApps and
                // getApplications return that same list.
                this.apps = (List<Identified>) apps;
                this.cardReader = cardReader;
            }

            public final List<Identified> getApps() {
                return this.apps;
            }

            /** The session machine's name for getApps. */
            public final List<Identified> getApplications() {
                return getApps();
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "PaymentAppList";
            }
        }

        /**
         * Holds the single Identified application chosen, alongside the CardType and the reader
         * data; getApplication is a second route to the same object.
         */
        public static final class ApplicationSelected extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final Identified app;
            private final StatefulReader cardReader;

            public ApplicationSelected(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, Identified app, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.app = app;
                this.cardReader = cardReader;
            }

            public final Identified getApp() {
                return this.app;
            }

            /** The session machine's name for getApp. */
            public final Identified getApplication() {
                return getApp();
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "SelectingPaymentApp";
            }
        }

        /**
         * Adds a bypassAllowed flag and an int attempts count. Both are stored unchecked:
         * isBypassAllowed, canBypass and isPinBypassAllowed all return the one flag, and
         * getAttempts and getDigitCount both return the one count.
         */
        public static final class PinEntrance extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final boolean bypassAllowed;
            private final int attempts;
            private final StatefulReader cardReader;

            public PinEntrance(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, boolean bypassAllowed, int attempts, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.bypassAllowed = bypassAllowed;
                this.attempts = attempts;
                this.cardReader = cardReader;
            }

            public final boolean isBypassAllowed() {
                return this.bypassAllowed;
            }

            /** The card event reporter's name for isBypassAllowed. */
            public final boolean canBypass() {
                return isBypassAllowed();
            }

            /** The session machine's name for isBypassAllowed. */
            public final boolean isPinBypassAllowed() {
                return isBypassAllowed();
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final int getAttempts() {
                return this.attempts;
            }

            /** The card event reporter's name for getAttempts. */
            public final int getDigitCount() {
                return getAttempts();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            /**
             * The label embeds the attempts count, so a value of 2 logs as "PinEntrance [2]". A
             * negative count is printed as is, since nothing bounds it.
             */
            public String toString() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("PinEntrance [");
                stringBuilder.append(this.attempts);
                stringBuilder.append("]");
                return stringBuilder.toString();
            }
        }

        /**
         * Holds two independent flags, retryable and lastAttempt, each stored as passed. No code
         * here checks that they agree, so a consumer must read both rather than infer one from the
         * other. In this class isPinBypassAllowed returns the lastAttempt flag.
         */
        public static final class WrongPin extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final boolean retryable;
            private final boolean lastAttempt;
            private final StatefulReader cardReader;

            public WrongPin(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, boolean retryable, boolean lastAttempt, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.retryable = retryable;
                this.lastAttempt = lastAttempt;
                this.cardReader = cardReader;
            }

            public final boolean isLastAttempt() {
                return this.lastAttempt;
            }

            /** The session machine's name for isLastAttempt. */
            public final boolean isPinBypassAllowed() {
                return isLastAttempt();
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final boolean isRetryable() {
                return this.retryable;
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "WrongPin";
            }
        }

        /**
         * Carries the transaction, the reader, its handle and the CardType while the payment is
         * being authorised. No result details exist yet; those first appear in ResultReceived.
         */
        public static final class Authorizing extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final StatefulReader cardReader;

            public Authorizing(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.cardReader = cardReader;
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "Authorizing";
            }
        }

        /**
         * Adds a SignatureRequest, stored in the field named amount and returned by getAmount, and
         * a Reference2 returned by getReference. Both are stored without null checks next to the
         * card and reader data.
         */
        public static final class RequireSignature extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final SignatureRequest amount;
            private final Reference2 reference;
            private final StatefulReader cardReader;

            public RequireSignature(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, SignatureRequest amount, Reference2 reference, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.amount = amount;
                this.reference = reference;
                this.cardReader = cardReader;
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** The accessibility manager's name for getEntryMode. */
            public final CardType getCardType() {
                return getEntryMode();
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final SignatureRequest getAmount() {
                return this.amount;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final Reference2 getReference() {
                return this.reference;
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "RequireSignature";
            }
        }

        /**
         * Holds the ProcessingTable being uploaded, the same type that the UploadSignature event
         * carries. getSignature is a second route to that table.
         */
        public static final class UploadingSignature extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final ProcessingTable table;
            private final StatefulReader cardReader;

            public UploadingSignature(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, ProcessingTable table, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.table = table;
                this.cardReader = cardReader;
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public final ProcessingTable getTable() {
                return this.table;
            }

            /** The session machine's name for getTable. */
            public final ProcessingTable getSignature() {
                return getTable();
            }

            public String toString() {
                return "UploadingSignature";
            }
        }

        /**
         * Adds the PaymentSessionDetails outcome. Unlike the earlier states, getResult here
         * returns those details and not the transaction, so code that calls getResult must know
         * which state type it holds to know what it gets back.
         */
        public static final class ResultReceived extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final PaymentSessionDetails details;
            private final StatefulReader cardReader;

            public ResultReceived(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, PaymentSessionDetails details, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.details = details;
                this.cardReader = cardReader;
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** The accessibility manager's name for getEntryMode. */
            public final CardType getCardType() {
                return getEntryMode();
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final PaymentSessionDetails getDetails() {
                return this.details;
            }

            /** The session machine's name for getDetails. */
            public final PaymentSessionDetails getResult() {
                return getDetails();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            /**
             * The label is the fixed text "Approved" and does not depend on the contents of
             * details, so it must not be read as proof that the outcome in details is an approval.
             */
            public String toString() {
                return "Approved";
            }
        }

        /**
         * Same fields as ResultReceived, and again getResult returns the details. This class has
         * no getCardType alias, so code that reads the card type must use getEntryMode or
         * getEmailAddress.
         */
        public static final class RemoveCard extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final PaymentSessionDetails details;
            private final StatefulReader cardReader;

            public RemoveCard(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, PaymentSessionDetails details, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.details = details;
                this.cardReader = cardReader;
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final PaymentSessionDetails getDetails() {
                return this.details;
            }

            /** The session machine's name for getDetails. */
            public final PaymentSessionDetails getResult() {
                return getDetails();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "RemoveCard";
            }
        }

        /**
         * Same three-field shape as WakingUpReader. It keeps the reader handle so the reader is
         * still reachable while cancellation is under way.
         */
        public static final class Canceling extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final StatefulReader cardReader;

            public Canceling(PaymentTransaction transaction, ReaderInfo reader, StatefulReader cardReader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardReader = cardReader;
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The accessibility manager's name for getPayment. */
            public final PaymentTransaction getResult() {
                return getPayment();
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final StatefulReader getCardReader() {
                return this.cardReader;
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public String toString() {
                return "Canceling";
            }
        }

        /**
         * The only end state that keeps the transaction, the reader and the CardType; it has no
         * StatefulReader field, so the reader handle cannot be reached from it. It adds a
         * SessionParcel and the PaymentSessionDetails, and here getResult returns the transaction,
         * unlike in ResultReceived and RemoveCard.
         */
        public static final class Completed extends State {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final CardType cardType;
            private final PaymentSession.SessionParcel parcel;
            private final PaymentSessionDetails details;

            public Completed(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, PaymentSession.SessionParcel parcel, PaymentSessionDetails details) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.parcel = parcel;
                this.details = details;
            }

            public final CardType getEntryMode() {
                return this.cardType;
            }

            /** TransactionsManagerImpl's name for the completed payment. */
            public final PaymentTransaction getResult() {
                return this.transaction;
            }

            /** The card event reporter's name for getEntryMode. */
            public final CardType getEmailAddress() {
                return getEntryMode();
            }

            public final PaymentTransaction getPayment() {
                return this.transaction;
            }

            /** The card event reporter's name for getPayment. */
            public final PaymentTransaction getCardSession() {
                return getPayment();
            }

            public final PaymentSessionDetails getDetails() {
                return this.details;
            }

            /** The card event reporter's name for getDetails. */
            public final PaymentSessionDetails getPaymentSessionDetails() {
                return getDetails();
            }

            public final ReaderInfo getReaderInfo() {
                return this.reader;
            }

            /** The card event reporter's name for getReaderInfo. */
            public final ReaderInfo getCardDataRequest() {
                return getReaderInfo();
            }

            public final PaymentSession.SessionParcel getParcel() {
                return this.parcel;
            }

            public String toString() {
                return "Completed";
            }
        }

        /**
         * Built from a TransactionResult and a PaymentError only, so it can be created without a
         * PaymentTransaction, a reader or a card. getCardSession returns the same
         * TransactionResult.
         */
        public static final class Failed extends State {
            private final TransactionResult result;
            private final PaymentError error;

            public Failed(TransactionResult result, PaymentError error) {
                super(null);
                this.result = result;
                this.error = error;
            }

            public final TransactionResult getResult() {
                return this.result;
            }

            /** The card event reporter's name for getResult. */
            public final TransactionResult getCardSession() {
                return getResult();
            }

            public final PaymentError getError() {
                return this.error;
            }

            public String toString() {
                return "Failed";
            }
        }
    }

    /**
     * Root of the inputs passed to dispatch. It uses the same construction pattern as State: each
     * subclass passes null as the marker, keeps only final fields, and inherits identity-based
     * equals.
     */
    public abstract class Event {
        public Event(DefaultConstructorMarker marker) {
            this();
        }

        private Event() {
        }

        /**
         * Carries the TransactionResult a session starts from; getResult and getPayment both read
         * the field directly. Its log label is "Start", which is easy to confuse with the Start
         * event.
         */
        public static final class Initialize extends Event {
            private final TransactionResult result;

            public Initialize(TransactionResult result) {
                super(null);
                this.result = result;
            }

            public final TransactionResult getResult() {
                return this.result;
            }

            public final TransactionResult getPayment() {
                return this.result;
            }

            public String toString() {
                return "Start";
            }
        }

        /**
         * Delivers the PaymentConfig, returned by both getConfig and getConfiguration. The label
         * "PaymentInfo" is the text to search for in logs.
         */
        public static final class Start extends Event {
            private final PaymentConfig config;

            public Start(PaymentConfig config) {
                super(null);
                this.config = config;
            }

            public final PaymentConfig getConfig() {
                return this.config;
            }

            public final PaymentConfig getConfiguration() {
                return this.config;
            }

            public String toString() {
                return "PaymentInfo";
            }
        }

        /**
         * Has no payload, so the single INSTANCE is shared by every sender. Its label is
         * "NoPaymentConfig".
         */
        public static final class ConfigurationUnavailable extends Event {
            public static final ConfigurationUnavailable INSTANCE = new ConfigurationUnavailable();

            private ConfigurationUnavailable() {
                super(null);
            }

            public String toString() {
                return "NoPaymentConfig";
            }
        }

        /**
         * Delivers the ReaderContext list, kept by reference, which matches the readers list held
         * by SelectingReader.
         */
        public static final class AvailableReaders extends Event {
            private final List<ReaderContext> readers;

            public AvailableReaders(List<ReaderContext> readers) {
                super(null);
                this.readers = readers;
            }

            public final List<ReaderContext> getReaders() {
                return this.readers;
            }

            /**
             * Only the list size is logged, so three readers log as "AvailableReaders [3]" and an
             * empty list logs as "AvailableReaders [0]". A null list makes this method throw
             * NullPointerException.
             */
            public String toString() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("AvailableReaders [");
                stringBuilder.append(this.readers.size());
                stringBuilder.append("]");
                return stringBuilder.toString();
            }
        }

        /**
         * A payload-free singleton: senders pass INSTANCE, and identity comparison is enough to
         * recognise it.
         */
        public static final class NotAuthenticated extends Event {
            public static final NotAuthenticated INSTANCE = new NotAuthenticated();

            private NotAuthenticated() {
                super(null);
            }

            public String toString() {
                return "NotAuthenticated";
            }
        }

        /**
         * Carries the chosen InstallmentOption, the element type of SelectInstallmentState's list.
         */
        public static final class SelectInstallment extends Event {
            private final InstallmentOption option;

            public SelectInstallment(InstallmentOption option) {
                super(null);
                this.option = option;
            }

            public final InstallmentOption getOption() {
                return this.option;
            }

            /**
             * The label is built from the option's getType and getCount, so a null option makes
             * this method throw. For an option with type T and count 3 the label reads
             * "SelectInstallment [T, 3]".
             */
            public String toString() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("SelectInstallment [");
                stringBuilder.append(this.option.getType());
                stringBuilder.append(", ");
                stringBuilder.append(this.option.getCount());
                stringBuilder.append("]");
                return stringBuilder.toString();
            }
        }

        /**
         * Names the chosen reader by a String id. Nothing here checks it against any reader list;
         * a null id is stored and logs as "SelectReader [null]".
         */
        public static final class SelectReader extends Event {
            private final String readerId;

            public SelectReader(String readerId) {
                super(null);
                this.readerId = readerId;
            }

            public final String getReaderId() {
                return this.readerId;
            }

            public String toString() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("SelectReader [");
                stringBuilder.append(this.readerId);
                stringBuilder.append("]");
                return stringBuilder.toString();
            }
        }

        /**
         * Bundles a long timeout, the Gratuity settings and an enabled flag, each stored as given
         * with no checks. getOption returns the timeout, getMode returns the Gratuity, and
         * getAmount returns the boolean flag, not a money amount.
         */
        public static final class SelectGratuity extends Event {
            private final long timeout;
            private final Gratuity gratuity;
            private final boolean enabled;

            public SelectGratuity(long timeout, Gratuity gratuity, boolean enabled) {
                super(null);
                this.timeout = timeout;
                this.gratuity = gratuity;
                this.enabled = enabled;
            }

            public final long getTimeout() {
                return this.timeout;
            }

            /** The session machine's name for getTimeout. */
            public final long getOption() {
                return getTimeout();
            }

            public final Gratuity getGratuity() {
                return this.gratuity;
            }

            /** The session machine's name for getGratuity. */
            public final Gratuity getMode() {
                return getGratuity();
            }

            public final boolean isEnabled() {
                return this.enabled;
            }

            /** The session machine's name for isEnabled. */
            public final boolean getAmount() {
                return isEnabled();
            }

            public String toString() {
                return "SelectGratuity";
            }
        }

        /**
         * Carries the ProcessingTable, the same type held by UploadingSignature, with getSignature
         * as a second route to it.
         */
        public static final class UploadSignature extends Event {
            private final ProcessingTable table;

            public UploadSignature(ProcessingTable table) {
                super(null);
                this.table = table;
            }

            public final ProcessingTable getTable() {
                return this.table;
            }

            /** The session machine's name for getTable. */
            public final ProcessingTable getSignature() {
                return getTable();
            }

            public String toString() {
                return "UploadSignature";
            }
        }

        /**
         * Wraps a ReaderState from the card reader layer. getState and getReaderState both read
         * the same field.
         */
        public static final class UpdateReaderState extends Event {
            private final ReaderState state;

            public UpdateReaderState(ReaderState state) {
                super(null);
                this.state = state;
            }

            public final ReaderState getState() {
                return this.state;
            }

            public final ReaderState getReaderState() {
                return this.state;
            }

            public String toString() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("UpdateReaderState [");
                // The state is appended through StringBuilder.append(Object), so a null state logs
                // as "UpdateReaderState [null]" instead of throwing.
                stringBuilder.append(this.state);
                stringBuilder.append("]");
                return stringBuilder.toString();
            }
        }

        /**
         * Lists the CardOption entries that were refused. getRequirements and
         * getMissingRequirements both return the stored list.
         */
        public static final class RequirementsDenied extends Event {
            private final List<CardOption> requirements;

            public RequirementsDenied(List<? extends CardOption> requirements) {
                super(null);
                // This unchecked cast keeps the caller's list instance; nothing is copied here.
                this.requirements = (List<CardOption>) requirements;
            }

            public final List<CardOption> getRequirements() {
                return this.requirements;
            }

            public final List<CardOption> getMissingRequirements() {
                return this.requirements;
            }

            public String toString() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("RequirementsDenied [");
                // The list's own toString forms the bracketed part of the label, so a null list
                // logs as "RequirementsDenied [null]".
                stringBuilder.append(this.requirements);
                stringBuilder.append("]");
                return stringBuilder.toString();
            }
        }

        /**
         * The payload-free counterpart of RequirementsDenied, shared through INSTANCE.
         */
        public static final class RequirementsGranted extends Event {
            public static final RequirementsGranted INSTANCE = new RequirementsGranted();

            private RequirementsGranted() {
                super(null);
            }

            public String toString() {
                return "RequirementsGranted";
            }
        }

        /**
         * Carries only an int position; it is not range-checked here, so negative or too large
         * values reach dispatch unchanged. The label leaves the index out, so logs do not show
         * which application was picked.
         */
        public static final class SelectApplication extends Event {
            private final int index;

            public SelectApplication(int index) {
                super(null);
                this.index = index;
            }

            public final int getIndex() {
                return this.index;
            }

            public String toString() {
                return "SelectPaymentsApp";
            }
        }

        /**
         * Carries one AccessibilityMode, the type listed in PresentCard and held by
         * ActivatingAccessibilityMode.
         */
        public static final class SelectAccessibilityMode extends Event {
            private final AccessibilityMode mode;

            public SelectAccessibilityMode(AccessibilityMode mode) {
                super(null);
                this.mode = mode;
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }

            public String toString() {
                return "SelectAccessibilityMode";
            }
        }

        /**
         * Carries one AccessibilityConfig, the element type of AccessibilityConfiguration's list;
         * getValue returns the same object.
         */
        public static final class ConfigureAccessibilityMode extends Event {
            private final AccessibilityConfig config;

            public ConfigureAccessibilityMode(AccessibilityConfig config) {
                super(null);
                this.config = config;
            }

            public final AccessibilityConfig getConfig() {
                return this.config;
            }

            /** The session machine's name for getConfig. */
            public final AccessibilityConfig getValue() {
                return getConfig();
            }

            public String toString() {
                return "ConfigureAccessibilityMode";
            }
        }

        /**
         * A payload-free singleton. Its label says configuration rather than mode, so search logs
         * for "CancelAccessibilityConfiguration".
         */
        public static final class CancelAccessibilityMode extends Event {
            public static final CancelAccessibilityMode INSTANCE = new CancelAccessibilityMode();

            private CancelAccessibilityMode() {
                super(null);
            }

            public String toString() {
                return "CancelAccessibilityConfiguration";
            }
        }

        /**
         * The general cancel request, with no payload and one shared INSTANCE. It is separate from
         * CancelAccessibilityMode, which targets only the accessibility flow.
         */
        public static final class Cancel extends Event {
            public static final Cancel INSTANCE = new Cancel();

            private Cancel() {
                super(null);
            }

            public String toString() {
                return "Cancel";
            }
        }
    }

    /**
     * Interface fields are implicitly public, static and final, so this is the same object as
     * SessionFactory.INSTANCE, read when PaymentSession is initialised.
     */
    public static final PaymentSession.SessionFactory FACTORY = SessionFactory.INSTANCE;

    /**
     * Being Parcelable, it can cross Android Parcel boundaries such as Bundles. The Completed
     * state stores one, and getConfig returns the PaymentExtras it carries.
     */
    public interface SessionParcel extends Parcelable {
        PaymentExtras getConfig();
    }

    /**
     * Returns a CardInfo, the same type that the factory's create method takes as its extras
     * argument.
     */
    CardInfo getConfig();

    /**
     * The UUID given to the factory when the session was created; create does not check it for
     * duplicates.
     */
    UUID getId();

    /**
     * The single entry point for Event objects. The resulting State changes are read through
     * getState, not returned from this call.
     */
    void dispatch(Event event);

    /**
     * An observable holder of the current State snapshot. Since snapshots are immutable, each step
     * replaces the held object rather than changing it.
     */
    ObservableState<State> getState();

    /**
     * A stateless singleton: the private constructor allows only INSTANCE, and every create call
     * returns a new, separate session.
     */
    final class SessionFactory {
        public static final SessionFactory INSTANCE = new SessionFactory();

        private SessionFactory() {
        }

        /**
         * Builds one session from the caller's collaborators and adds two of its own: a clock and
         * a scheduler.
         */
        public final PaymentSession create(UUID id, CardInfo extras, ObservableState<PaymentController.State> controllerState, InstallmentsManager installmentsManager, FlowListener listener, ReaderStore readerStore, RecordProcessor recordProcessor, PaymentProcessor paymentProcessor, Translator translator) {
            // Each call fetches a clock from ClockFactory and takes the current value of
            // PaymentServicesKt.getTransactionsState, cast to threads.Scheduler; a value of any
            // other type throws ClassCastException here. The constructor takes listener before
            // installmentsManager, the reverse of create's parameter order, so edits to either
            // list must keep that mapping.
            return new PaymentSessionMachine(id, extras, controllerState, listener, installmentsManager, translator, ClockFactory.INSTANCE.getClock(), readerStore, recordProcessor, paymentProcessor, (threads.Scheduler) PaymentServicesKt.getTransactionsState().getValue());
        }
    }
}
