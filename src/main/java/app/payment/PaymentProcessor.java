/*
 * Defines the tip-processing contract: process takes a transaction and an optional tip, and
 * returns a ProcessResult subtype. Every subtype's getNext returns the transaction passed as its
 * last constructor argument. AutoOption and ChosenOption also hold an adjusted transaction, and
 * Limited and Capped hold a computed amount. Ignored is a singleton reachable as both IGNORED and
 * Companion; its getNext and getInstance each build a new DefaultPaymentProcessor around the
 * checker factory's create result.
 */
package app.payment;

import gratuity.GratuityChecker;
import kotlin.jvm.internal.DefaultConstructorMarker;

public interface PaymentProcessor {
    /**
     * Both constants point to the same singleton, so either name reaches one shared factory
     * object.
     */
    public static final Ignored IGNORED = Ignored.INSTANCE;
    public static final Ignored Companion = Ignored.INSTANCE;

    /**
     * Subtypes call the marker constructor with null, which delegates to the private no-argument
     * one.
     */
    public abstract class ProcessResult {

        public static final class AutoOption extends ProcessResult {
            /**
             * The transaction with the tip applied, while next keeps the transaction as it was
             * before.
             */
            private final PaymentTransaction adjusted;
            private final PaymentTransaction next;

            public AutoOption(PaymentTransaction adjusted, PaymentTransaction original) {
                super(null);
                this.adjusted = adjusted;
                this.next = original;
            }

            @Override
            public PaymentTransaction getNext() {
                return this.next;
            }

            public final PaymentTransaction getAdjusted() {
                return this.adjusted;
            }

            /** The session machine's name: the payment with the gratuity applied. */
            public final PaymentTransaction getSelection() {
                return getAdjusted();
            }
        }

        public static final class ChosenOption extends ProcessResult {
            private final PaymentTransaction adjusted;
            private final PaymentTransaction next;

            public ChosenOption(PaymentTransaction adjusted, PaymentTransaction original) {
                super(null);
                this.adjusted = adjusted;
                this.next = original;
            }

            @Override
            public PaymentTransaction getNext() {
                return this.next;
            }

            public final PaymentTransaction getAdjusted() {
                return this.adjusted;
            }

            /** The session machine's name: the payment with the gratuity applied. */
            public final PaymentTransaction getSelection() {
                return getAdjusted();
            }
        }

        public static final class Limited extends ProcessResult {
            /**
             * The total that DefaultPaymentProcessor computed from a tip the checker judged too
             * high; the transaction itself is not modified.
             */
            private final long limit;
            private final PaymentTransaction next;

            public Limited(long limit, PaymentTransaction paymentTransaction) {
                super(null);
                this.limit = limit;
                this.next = paymentTransaction;
            }

            @Override
            public PaymentTransaction getNext() {
                return this.next;
            }

            public final long getLimit() {
                return this.limit;
            }
        }

        public static final class Capped extends ProcessResult {
            /**
             * The total computed from a tip the checker judged too low.
             */
            private final long cap;
            private final PaymentTransaction next;

            public Capped(long cap, PaymentTransaction paymentTransaction) {
                super(null);
                this.cap = cap;
                this.next = paymentTransaction;
            }

            @Override
            public PaymentTransaction getNext() {
                return this.next;
            }

            public final long getCap() {
                return this.cap;
            }
        }

        /**
         * Carries only the transaction. DefaultPaymentProcessor returns it when there is no
         * gratuity config or the checker gives no verdict.
         */
        public static final class Unchanged extends ProcessResult {
            private final PaymentTransaction next;

            public Unchanged(PaymentTransaction paymentTransaction) {
                super(null);
                this.next = paymentTransaction;
            }

            @Override
            public PaymentTransaction getNext() {
                return this.next;
            }
        }

        private ProcessResult() {
        }

        public ProcessResult(DefaultConstructorMarker marker) {
            this();
        }

        public abstract PaymentTransaction getNext();
    }

    /**
     * A null tip means none was entered; DefaultPaymentProcessor then answers with an AutoOption
     * instead of checking.
     */
    ProcessResult process(PaymentTransaction paymentTransaction, Long tip);

    public static final class Ignored {
        public static final Ignored INSTANCE = new Ignored();

        private Ignored() {
        }

        /**
         * Builds a new processor on every call; nothing is cached here.
         */
        public final PaymentProcessor getNext() {
            return new DefaultPaymentProcessor(GratuityChecker.factory.create());
        }

        /** TransactionsManager's name (as PaymentProcessor.Companion): a new processor, as getNext. */
        public final PaymentProcessor getInstance() {
            return getNext();
        }
    }
}
