/*
 * Declares the tracking contract and the events it accepts. Some event subclasses carry a payment,
 * a reader or a reader list; the others are data-free singletons. PaymentTracker.track tells them
 * apart by type or by equality with the singleton instance. TrackerFactory is reachable as factory
 * or Companion and builds the PaymentTracker implementation from an EventTracker.
 */
package payment.tracking;

import analytics.EventTracker;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;
import printer.link.ConnectionState;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface Tracker {
    public static final TrackerFactory factory = TrackerFactory.instance;
    /**
     * Companion and factory hold the same TrackerFactory instance, so either may be used.
     */
    public static final TrackerFactory Companion = TrackerFactory.instance;

    /**
     * Base of all tracker events. Subclasses call super(null), which goes through the marker
     * constructor to the private no-argument one.
     */
    public static abstract class Event {

        /**
         * The reader may be null; PaymentTracker then leaves the reader keys out of the payload.
         */
        public static final class CardErased extends payment.tracking.Tracker.Event {
            private final PaymentTransaction payment;
            private final ReaderInfo reader;

            public CardErased(PaymentTransaction payment, ReaderInfo reader) {
                super(null);
                this.payment = payment;
                this.reader = reader;
            }

            public final PaymentTransaction getPayment() {
                return this.payment;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }
        }

        public static final class ForgetPopupViewed extends payment.tracking.Tracker.Event {
            private final ConnectionState reader;

            public ForgetPopupViewed(ConnectionState reader) {
                super(null);
                this.reader = reader;
            }

            public final ConnectionState getReader() {
                return this.reader;
            }
        }

        public static final class ReaderDetailsViewed extends payment.tracking.Tracker.Event {
            private final ConnectionState reader;

            public ReaderDetailsViewed(ConnectionState reader) {
                super(null);
                this.reader = reader;
            }

            public final ConnectionState getReader() {
                return this.reader;
            }
        }

        public static final class ReaderListViewed extends payment.tracking.Tracker.Event {
            private final List<ConnectionState> readers;

            public ReaderListViewed(List<? extends ConnectionState> readers) {
                super(null);
                // The list is stored as given, not copied, so the caller's later changes show
                // through getReaders. The readersCount in the analytics payload is the size at the
                // time track runs.
                this.readers = (List<ConnectionState>) readers;
            }

            public final List<ConnectionState> getReaders() {
                return this.readers;
            }
        }

        public static final class ForgetReaderClicked extends payment.tracking.Tracker.Event {
            private final ConnectionState reader;

            public ForgetReaderClicked(ConnectionState reader) {
                super(null);
                this.reader = reader;
            }

            public final ConnectionState getReader() {
                return this.reader;
            }
        }

        public static final class PaymentCancelled extends payment.tracking.Tracker.Event {
            private final PaymentTransaction payment;

            public PaymentCancelled(PaymentTransaction payment) {
                super(null);
                this.payment = payment;
            }

            public final PaymentTransaction getPayment() {
                return this.payment;
            }
        }

        public static final class ContactSupportClicked extends payment.tracking.Tracker.Event {
            /**
             * PaymentTracker matches this event by equality with instance, so instance is the
             * value to pass.
             */
            public static final ContactSupportClicked instance = new ContactSupportClicked();

            private ContactSupportClicked() {
                super(null);
            }
        }

        public static final class BuyHelpClicked extends payment.tracking.Tracker.Event {
            public static final BuyHelpClicked instance = new BuyHelpClicked();

            private BuyHelpClicked() {
                super(null);
            }
        }

        /**
         * Unlike the other two singletons, PaymentTracker matches this one with instanceof.
         */
        public static final class BuyReaderClicked extends payment.tracking.Tracker.Event {
            public static final BuyReaderClicked instance = new BuyReaderClicked();

            private BuyReaderClicked() {
                super(null);
            }
        }

        private Event() {
        }

        /**
         * Ignores the marker and delegates to the private constructor.
         */
        public Event(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The PaymentTracker implementation throws NoWhenBranchMatchedException for an event subtype
     * it does not handle.
     */
    void track(Event event);

    public static final class TrackerFactory {
        public static final TrackerFactory instance = new TrackerFactory();

        private TrackerFactory() {
        }

        /**
         * Each call returns a new PaymentTracker over the given analytics sink.
         */
        public final Tracker create(EventTracker analytics) {
            return new PaymentTracker(analytics);
        }
    }
}
