/*
 * Defines the presenter that feeds payment progress to speech: callers pass TransactionsManager
 * events to dispatch, and getSpeechOutput exposes the SpeechOutput it drives. The factory builds a
 * PaymentsAccessibilityManager from an Android context, a SpeechOutput and a Scheduler.
 * PaymentStep names the stages of a card payment and keys the message and speech tables in
 * SpeechPhrasesKt. ViewState and PaymentEvent are closed hierarchies: their private constructors
 * let only the nested subclasses extend them, so code that switches on them can cover every case.
 */
package accessibility;

import android.content.Context;

import app.cardreader.ColorScheme;
import app.cardreader.AccessibilityMode;

import app.payment.PaymentSession;
import app.payment.TransactionsManager;

import java.util.List;

import threads.Scheduler;

public interface PaymentPresenter {
    PaymentPresenterFactory FACTORY = PaymentPresenterFactory.INSTANCE;

    SpeechOutput getSpeechOutput();

    void dispatch(TransactionsManager event);

    /**
     * Every constant has an entry in SpeechPhrasesKt's message table, but only nine have a speech
     * entry; a new constant needs its own entries or lookups for it return null.
     */
    enum PaymentStep {
        WaitingForCard,
        TryAnotherCard,
        PresentChip,
        ConfirmOnDevice,
        SelectApp,
        CardRead,
        Authorizing,
        WrongPin,
        LastPinAttempt,
        Approved,
        SignatureNoChip,
        SignatureChip,
        RemoveCard,
        Declined,
        Canceled;
    }

    /**
     * Singleton with a private constructor; create returns a new presenter on each call.
     */
    final class PaymentPresenterFactory {
        public static final PaymentPresenterFactory INSTANCE = new PaymentPresenterFactory();

        private PaymentPresenterFactory() {
            super();
        }

        public final PaymentPresenter create(Context context, SpeechOutput speech, Scheduler scheduler) {
            return new PaymentsAccessibilityManager(context, speech, scheduler);
        }
    }

    /**
     * Each state except Initial carries the session list it was built from; the list is stored as
     * passed, not copied, so later changes to it by the caller show through.
     */
    abstract class ViewState {

        private ViewState() {
        }

        /**
         * Holds the sessions, the mode and a color scheme but no text, unlike Speaking.
         */
        public static final class Silence extends ViewState {
            private final AccessibilityMode mode;
            private final List<PaymentSession> items;

            private final ColorScheme item;

            public Silence(List<? extends PaymentSession> transactions, AccessibilityMode mode, ColorScheme item) {
                super();
                this.items = (List<PaymentSession>) transactions;
                this.mode = mode;
                this.item = item;
            }

            public final ColorScheme getItem() {
                return item;
            }

            public final AccessibilityMode getMode() {
                return mode;
            }


            public final List<PaymentSession> getItems() {
                return items;
            }

            /**
             * Prints only the number of sessions, never their contents; the other states do the
             * same.
             */
            public String toString() {
                return "Silence(" + items.size() + ')';
            }
        }

        /**
         * Adds to Silence's fields a text and a duration in milliseconds, matching the two
         * arguments of SpeechOutput.speak.
         */
        public static final class Speaking extends ViewState {

            private final List<PaymentSession> items;
            private final AccessibilityMode mode;
            private final ColorScheme item;
            private final long durationMillis;


            private final CharSequence text;

            public Speaking(List<? extends PaymentSession> items, AccessibilityMode mode, ColorScheme item,
                            long durationMillis, CharSequence text) {
                super();
                this.items = (List<PaymentSession>) items;
                this.mode = mode;
                this.item = item;
                this.durationMillis = durationMillis;
                this.text = text;
            }

            public final ColorScheme getItem() {
                return item;
            }

            public final CharSequence getText() {
                return text;
            }

            public final long getDurationMillis() {
                return durationMillis;
            }

            public final AccessibilityMode getMode() {
                return mode;
            }


            public final List<PaymentSession> getItems() {
                return items;
            }

            public String toString() {
                return "Speaking(" + items.size() + ')';
            }
        }

        /**
         * Initializing and NotActive carry only the session list.
         */
        public static final class Initializing extends ViewState {
            private final List<PaymentSession> items;

            public Initializing(List<? extends PaymentSession> transactions) {
                super();
                this.items = (List<PaymentSession>) transactions;
            }

            public final List<PaymentSession> getItems() {
                return items;
            }

            public String toString() {
                return "Initializing(" + items.size() + ')';
            }
        }

        public static final class NotActive extends ViewState {
            private final List<PaymentSession> items;

            public NotActive(List<? extends PaymentSession> transactions) {
                super();
                this.items = (List<PaymentSession>) transactions;
            }

            public final List<PaymentSession> getItems() {
                return items;
            }

            public String toString() {
                return "NotActive(" + items.size() + ')';
            }
        }

        /**
         * Initial is a stateless singleton, so it can be compared by identity.
         */
        public static final class Initial extends ViewState {
            public static final Initial INSTANCE = new Initial();

            private Initial() {
                super();
            }

            public String toString() {
                return "Initial";
            }
        }
    }

    abstract class PaymentEvent {
        private PaymentEvent() {
        }

        /**
         * Keeps both the earlier and the new session lists, but only the earlier one has a getter;
         * toString reports both sizes, so going from 2 to 3 sessions prints TransactionsChanged(2,
         * 3).
         */
        public static final class TransactionsChanged extends PaymentEvent {
            private final List<PaymentSession> previous;
            private final List<PaymentSession> current;

            public TransactionsChanged(List<? extends PaymentSession> previous, List<? extends PaymentSession> current) {
                super();
                this.previous = (List<PaymentSession>) previous;
                this.current = (List<PaymentSession>) current;
            }


            public final List<PaymentSession> getPrevious() {
                return previous;
            }

            public String toString() {
                return "TransactionsChanged(" + previous.size() +
                        ", " + current.size() + ')';
            }
        }

        /**
         * Wraps a single session state, whose own toString appears in this event's output.
         */
        public static final class TransactionChanged extends PaymentEvent {
            private final PaymentSession.State transaction;

            public TransactionChanged(PaymentSession.State transaction) {
                super();
                this.transaction = transaction;


            }

            public final PaymentSession.State getTransaction() {
                return transaction;
            }

            public String toString() {
                return "TransactionChanged(" + transaction + ')';
            }
        }
    }


}
