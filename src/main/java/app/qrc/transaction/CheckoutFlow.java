/*
 * Declares the checkout contract: a caller reads the payment info, sends actions through dispatch
 * and observes a CheckoutState value. Actions and states are closed hierarchies, because each base
 * constructor is private and only the nested subclasses can call it. Variants without data are
 * shared singletons, so equals and identity agree for them, while variants carrying a payload,
 * result or error are built per value. CheckoutFlowInstance is a marker singleton that
 * CheckoutFlowFactory.create takes as its first argument.
 */
package app.qrc.transaction;

import app.state2.ObservableState;
import payment.Transaction;

public interface CheckoutFlow
{

    /**
     * Shortcut to the marker singleton, so callers can pass CheckoutFlow.instance to the factory.
     */
    public static final CheckoutFlowInstance instance = CheckoutFlowInstance.instance;

    abstract public PaymentInfo getInfo();

    /**
     * CheckoutFlowImpl accepts only the cancel action here and forwards it to its ScanFlow.
     */
    public abstract void dispatch(CheckoutAction action);

    public abstract ObservableState<CheckoutState> getState();

    public static abstract class CheckoutAction
    {
        /**
         * Text returned by toString; it plays no part in equality.
         */
        private final String label;

        /**
         * Private, so CancelAction is the only subclass and dispatch can compare against its
         * INSTANCE.
         */
        private CheckoutAction(final String label)
        {
            this.label = label;
        }

        public String toString()
        {
            return label;
        }

        public static final class CancelAction
                extends CheckoutAction
        {

            /**
             * Shared instance that CheckoutFlowImpl.dispatch compares the incoming action against
             * with equals.
             */
            public final static CancelAction INSTANCE = new CancelAction();

            private CancelAction()
            {
                super("Cancel");
            }
        }
    }

    public static abstract class CheckoutState
    {
        /**
         * Fixed per variant, so a QrCodePayloadState prints as QrCodePayload without its payload.
         */
        private final String label;

        private CheckoutState(final String label)
        {
            this.label = label;
        }

        public String toString()
        {
            return label;
        }

        public static final class InitialState
                extends CheckoutState
        {

            /**
             * Starting value of every CheckoutFlowImpl state, and also what the initial scan state
             * maps to.
             */
            public final static InitialState INSTANCE = new InitialState();

            private InitialState()
            {
                super("Initial");
            }
        }

        public static final class StartingState
                extends CheckoutState
        {

            public final static StartingState INSTANCE = new StartingState();

            private StartingState()
            {
                super("Starting");
            }
        }

        public static final class QrCodePayloadState
                extends CheckoutState
        {
            private final String payload;

            /**
             * Built fresh for each SubscribedState that CheckoutFlowImpl maps, holding the payload
             * of that state's ScanSession.
             */
            public QrCodePayloadState(String payload)
            {
                super("QrCodePayload");
                this.payload = payload;
            }

            public final String getPayload()
            {
                return payload;
            }
        }

        public static final class ScannedState
                extends CheckoutState
        {

            public final static ScannedState INSTANCE = new ScannedState();

            private ScannedState()
            {
                super("Scanned");
            }
        }

        public static final class AuthorizingState
                extends CheckoutState
        {

            public final static AuthorizingState INSTANCE = new AuthorizingState();

            private AuthorizingState()
            {
                super("Authorizing");
            }
        }

        public static final class CompletedState
                extends CheckoutState
        {
            private final Transaction result;

            /**
             * Holds the transaction taken from a completed scan state; that state's session id is
             * not kept.
             */
            public CompletedState(Transaction result)
            {
                super("Completed");
                this.result = result;
            }

            public final Transaction getResult()
            {
                return result;
            }
        }

        public static final class FailedState
                extends CheckoutState
        {
            private final PaymentError error;

            /**
             * Holds the error taken from a failed scan state; that state's session id is not kept.
             */
            public FailedState(PaymentError error)
            {
                super("Failed");
                this.error = error;
            }

            public final PaymentError getError()
            {
                return error;
            }
        }
    }

    public static final class CheckoutFlowInstance
    {
        /**
         * Sole instance, and the private constructor prevents others, so it carries no data and
         * serves only as a token.
         */
        public final static CheckoutFlowInstance instance = new CheckoutFlowInstance();

        private CheckoutFlowInstance()
        {
        }
    }
}
