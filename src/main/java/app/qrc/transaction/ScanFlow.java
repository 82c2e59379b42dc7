/*
 * Declares the scan-side payment contract: besides the payment info and a CheckoutFlow accessor,
 * it accepts ScanAction values through dispatch and publishes ScanState values. Actions cover
 * start, cancel and not-authenticated signals plus wrappers for session-creation outcomes,
 * in-store session result outcomes and socket changes, grouped under abstract parents whose names
 * prefix the subclass label. States include initial, URL fetching, five socket-bound states that
 * each carry a ScanSession and a QrcSocket, result fetching, and completed or failed states that
 * carry a session id. Each base constructor is private, so both hierarchies are closed to the
 * types nested in ScanFlow.
 */
package app.qrc.transaction;

import java.util.UUID;
import app.qrc.PurchaseResult;
import app.qrc.QrcSocket;
import app.qrc.RefundResult;
import app.state2.ObservableState;
import payment.Transaction;

public interface ScanFlow
{
    /**
     * Shortcut to the ScanFlowInstance marker, matching CheckoutFlow.instance.
     */
    public static final ScanFlowInstance instance = ScanFlowInstance.instance;

    abstract public PaymentInfo getInfo();

    public abstract CheckoutFlow getPaymentRequest();

    /**
     * CheckoutFlowImpl sends CancelScanAction here whenever its own cancel action is dispatched.
     */
    public abstract void dispatch(ScanAction action);

    /**
     * CheckoutFlowImpl subscribes to this state and converts each value into a CheckoutState.
     */
    public abstract ObservableState<ScanFlow.ScanState> getState();

    public static abstract class ScanAction
    {
        /**
         * Returned by toString; nested families prepend their parent name, so labels read like
         * CreateSessionRequest.Error.
         */
        private final String label;

        private ScanAction(final String label)
        {
            this.label = label;
        }

        public String toString()
        {
            return label;
        }

        public static final class StartAction
                extends ScanAction
        {

            public final static StartAction INSTANCE = new StartAction();

            private StartAction()
            {
                super("Start");
            }
        }

        public static final class CancelScanAction
                extends ScanAction
        {

            /**
             * Labelled Cancel, the same text as CheckoutAction.CancelAction, although the two are
             * unrelated types.
             */
            public final static CancelScanAction INSTANCE = new CancelScanAction();

            private CancelScanAction()
            {
                super("Cancel");
            }
        }

        public static final class NotAuthenticatedAction
                extends ScanAction
        {

            public final static NotAuthenticatedAction INSTANCE = new NotAuthenticatedAction();

            private NotAuthenticatedAction()
            {
                super("NotAuthenticated");
            }
        }

        public static abstract class CreateSessionRequest
                extends ScanAction
        {


            /**
             * Private, so the three nested outcomes below are the only kinds of
             * CreateSessionRequest.
             */
            private CreateSessionRequest(final String label)
            {
                super("CreateSessionRequest." + label);
            }

            public static final class CreateSessionResult
                    extends CreateSessionRequest
            {
                private final PurchaseResult response;

                public CreateSessionResult(PurchaseResult response)
                {
                    // The label embeds the response's runtime class name: a response whose class
                    // is named Success gives CreateSessionRequest.Result(Success). A null response
                    // throws NullPointerException here, before the field is set.
                    super("Result(" + response.getClass().getSimpleName() + ")");
                    this.response = response;
                }

                public final PurchaseResult getResponse()
                {
                    return response;
                }
            }

            public static final class CreateSessionLocationFail
                    extends CreateSessionRequest
            {

                public final static CreateSessionLocationFail INSTANCE = new CreateSessionLocationFail();

                private CreateSessionLocationFail()
                {
                    super("LocationFetchFail");
                }
            }


            public static final class CreateSessionError
                    extends CreateSessionRequest
            {

                public final static CreateSessionError INSTANCE = new CreateSessionError();

                private CreateSessionError()
                {
                    super("Error");
                }
            }
        }


        public static abstract class GetInStoreSessionResultRequest
                extends ScanAction
        {

            /**
             * Private, so the result and error subclasses are its only kinds.
             */
            private GetInStoreSessionResultRequest(final String label)
            {
                super("GetInStoreSessionResultRequest." + label);
            }

            public static final class GetInStoreSessionResult
                    extends GetInStoreSessionResultRequest
            {
                private final RefundResult response;

                public GetInStoreSessionResult(RefundResult response)
                {
                    // Labelled the same way as CreateSessionResult, but under the
                    // GetInStoreSessionResultRequest prefix, and it likewise fails on a null
                    // response.
                    super("Result(" + response.getClass().getSimpleName() + ")");
                    this.response = response;
                }

                public final RefundResult getResponse()
                {
                    return response;
                }
            }

            public static final class GetInStoreSessionError
                    extends GetInStoreSessionResultRequest
            {

                public final static GetInStoreSessionError INSTANCE = new GetInStoreSessionError();

                private GetInStoreSessionError()
                {
                    super("Error");
                }
            }

        }


        public static abstract class SocketStateChanged
                extends ScanAction
        {

            /**
             * Private, so the event, closed and ready subclasses are the only socket
             * notifications.
             */
            private SocketStateChanged(final String label)
            {
                super("SocketStateChanged." + label);
            }

            public static final class SocketEvent
                    extends SocketStateChanged
            {
                private final QrcSocket.ServerMessage event;

                public SocketEvent(QrcSocket.ServerMessage event)
                {
                    // Uses the event's own toString; string concatenation turns a null event into
                    // Event(null) rather than failing.
                    super("Event(" + event + ")");
                    this.event = event;
                }

                public final QrcSocket.ServerMessage getEvent()
                {
                    return event;
                }
            }

            public static final class SocketClosed
                    extends SocketStateChanged
            {

                public final static SocketClosed INSTANCE = new SocketClosed();

                private SocketClosed()
                {
                    super("Closed");
                }
            }

            public static final class SocketReady
                    extends SocketStateChanged
            {

                public final static SocketReady INSTANCE = new SocketReady();

                private SocketReady()
                {
                    super("Ready");
                }
            }
        }
    }

    public static abstract class ScanState
    {
        /**
         * Returned by toString; socket-bound states add the prefix HasSocket., so SubscribedState
         * prints as HasSocket.Subscribed.
         */
        private final String label;

        private ScanState(final String label)
        {
            this.label = label;
        }

        public String toString()
        {
            return label;
        }

        public static final class InitialScanState
                extends ScanState
        {

            public final static InitialScanState INSTANCE = new InitialScanState();

            private InitialScanState()
            {
                super("Initial");
            }
        }

        /**
         * CheckoutFlowImpl reports this state, like connecting and subscribing, as the shared
         * StartingState.
         */
        public static final class FetchingUrlState
                extends ScanState
        {

            public final static FetchingUrlState INSTANCE = new FetchingUrlState();

            private FetchingUrlState()
            {
                super("FetchingUrl");
            }
        }

        /**
         * Base for the five states that hold a socket session; each one stores the same two
         * references and differs only by its type and label.
         */
        public static abstract class HasSocketState
                extends ScanState
        {
            /**
             * A ScanSession despite the field name; its payload becomes the QR code payload once
             * the state is SubscribedState.
             */
            private final ScanSession socket;
            private final QrcSocket socketState;

            /**
             * Private, so only the nested connecting, subscribing, subscribed, scanned and
             * processed states extend it.
             */
            private HasSocketState(ScanSession socket, QrcSocket socketState, String tag)
            {
                super("HasSocket." + tag);
                this.socket = socket;
                this.socketState = socketState;
            }

            public final ScanSession getSocket()
            {
                return socket;
            }

            public final QrcSocket getSocketState()
            {
                return socketState;
            }

            public static final class ConnectingState
                    extends HasSocketState
            {

                public ConnectingState(ScanSession socket, QrcSocket socketState)
                {
                    super(socket, socketState, "Connecting");
                }
            }

            public static final class SubscribingState
                    extends HasSocketState
            {

                public SubscribingState(ScanSession socket, QrcSocket socketState)
                {
                    super(socket, socketState, "Subscribing");
                }
            }

            /**
             * The only state whose ScanSession payload CheckoutFlowImpl reads, producing a
             * QrCodePayloadState.
             */
            public static final class SubscribedState
                    extends HasSocketState
            {

                public SubscribedState(ScanSession socket, QrcSocket socketState)
                {
                    super(socket, socketState, "Subscribed");
                }
            }

            public static final class ScannedSocketState
                    extends HasSocketState
            {

                public ScannedSocketState(ScanSession socket, QrcSocket socketState)
                {
                    super(socket, socketState, "Scanned");
                }
            }

            /**
             * Mapped, together with FetchingResultState, to the checkout AuthorizingState.
             */
            public static final class ProcessedState
                    extends HasSocketState
            {

                public ProcessedState(ScanSession socket, QrcSocket socketState)
                {
                    super(socket, socketState, "Processed");
                }
            }


        }


        /**
         * Not socket-bound: it keeps a code and the ScanSession but no QrcSocket.
         */
        public static final class FetchingResultState
                extends ScanState
        {

            private final String code;

            private final ScanSession request;

            public FetchingResultState(String code, ScanSession request)
            {
                super("FetchingResult");
                this.code = code;
                this.request = request;
            }

            public final String getCode()
            {
                return code;
            }

            public final ScanSession getRequest()
            {
                return request;
            }
        }

        /**
         * Carries the session id alongside the transaction; CheckoutFlowImpl keeps only the
         * transaction in its CompletedState.
         */
        public static final class CompletedScanState
                extends ScanState
        {
            private final UUID sessionId;
            private final Transaction result;

            public CompletedScanState(UUID sessionId, Transaction result)
            {
                super("Completed");
                this.sessionId = sessionId;
                this.result = result;
            }

            public final UUID getSessionId()
            {
                return sessionId;
            }

            public final Transaction getResult()
            {
                return result;
            }
        }

        /**
         * As with completion, the session id is dropped when CheckoutFlowImpl maps this state to
         * FailedState, which keeps only the error.
         */
        public static final class FailedScanState
                extends ScanState
        {
            private final UUID sessionId;
            private final PaymentError error;

            public FailedScanState(UUID sessionId, PaymentError error)
            {
                super("Failed");
                this.sessionId = sessionId;
                this.error = error;
            }

            public final UUID getSessionId()
            {
                return sessionId;
            }

            public final PaymentError getError()
            {
                return error;
            }
        }
    }

    public static final class ScanFlowInstance
    {
        /**
         * Sole marker instance; the private constructor prevents any other.
         */
        public final static ScanFlowInstance instance = new ScanFlowInstance();

        private ScanFlowInstance()
        {
        }
    }
}
