/*
 * Runs one QR-code payment scan as a state machine. Actions go in through dispatch, which posts
 * them to the Scheduler; there a StateReducer folds each action into the MutableState by calling
 * reduceState. The MutableState reports every (old, new) transition to onMutate, which starts the
 * work the new state needs: creating the session, starting, subscribing and stopping the socket,
 * fetching the result and cancelling the session. Network callbacks and the socket listener feed
 * their outcomes back through dispatch. The normal path is Initial, FetchingUrl, Connecting,
 * Subscribing, Subscribed, Scanned, Processed, FetchingResult, Completed, and most steps can also
 * fall into FailedScanState.
 */
package app.qrc.transaction;

import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;
import app.diagnostics.AppState;
import app.diagnostics.Credentials;
import app.apm.events.PaymentStateListener;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import payment.Coordinates;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import logging.Logger;
import app.state2.MutableState;
import app.state2.ValueListener;
import payments.PaymentRepository;
import app.qrc.PaymentApi;
import app.qrc.PurchaseResult;
import app.qrc.QrcSocket;
import app.qrc.RefundResult;
import app.qrc.Verdict;
import threads.Scheduler;

/**
 * Holds one transaction's scan state. Transition rules live in the reduce* methods, and the side
 * effects of a transition live in onMutate.
 */
public final class QrcTransactionImpl implements ScanFlow {
    /**
     * Returned by getInfo. It supplies the id stamped on every FailedScanState and
     * CompletedScanState, plus the payment method and currency used when the session is created.
     */
    private final MerchantPaymentInfo transaction;
    private final PaymentRepository repository;
    private final PaymentApi sessionService;
    /**
     * Invoked in reduceStarted when session creation succeeds, so each ConnectingState gets the
     * socket produced at that moment.
     */
    private final Function0<QrcSocket> stateProvider;
    /**
     * Its getTracker() supplies the latitude and longitude for session creation. A null result
     * ends the scan with LocationFetchFailed.
     */
    private final AppState credentialStore;
    /**
     * StateReducer notifies this listener only when a reduction returns a different state
     * instance.
     */
    private final PaymentStateListener settings;
    /**
     * dispatch posts every action here, so reductions run on this scheduler and not on the calling
     * thread.
     */
    private final Scheduler dispatcher;
    private final Logger logger;
    /**
     * Built by the factory passed to the constructor, which receives a MutateReference to this
     * object so that transitions reach onMutate.
     */
    private final MutableState<ScanFlow.ScanState> state;
    private final CheckoutFlow effects;
    /**
     * One shared instance, because onMutate must remove the same object it added when the flow
     * leaves the socket states.
     */
    private final ValueListener<QrcSocket.SocketState> socketStateListener;

    public QrcTransactionImpl(MerchantPaymentInfo merchantPaymentInfo, PaymentRepository paymentRepository, PaymentApi paymentApi, Function0<? extends QrcSocket> function0, AppState appState, PaymentStateListener paymentStateListener, Scheduler scheduler, Logger logger, Function1<? super Function2<? super ScanFlow.ScanState, ? super ScanFlow.ScanState, Unit>, ? extends MutableState<ScanFlow.ScanState>> function1) {
        this.transaction = merchantPaymentInfo;
        this.repository = paymentRepository;
        this.sessionService = paymentApi;
        this.stateProvider = (Function0<QrcSocket>) function0;
        this.credentialStore = appState;
        this.settings = paymentStateListener;
        this.dispatcher = scheduler;
        // getInfo() reads transaction, so this line must stay after the assignment at 45 or it
        // would fail on a null field. The logger is tagged with the transaction id so each flow's
        // log lines can be told apart.
        this.logger = logger.withTag("QrcTransaction").withTag(getInfo().getId().toString());
        // The factory's second argument is the transition callback. Passing a reference bound to
        // this instance routes every (old, new) pair from the MutableState into onMutate.
        this.state = (MutableState) ((Function1) function1).invoke(new MutateReference(this));
        // Built with this flow and the same scheduler, and exposed through getPaymentRequest.
        this.effects = CheckoutFlowFactory.create(CheckoutFlow.instance, this, scheduler);
        // Translates socket state changes into scan actions
        this.socketStateListener = new ValueListener<QrcSocket.SocketState>() {

            @Override
            public void onChanged(QrcSocket.SocketState state) {
                // Ready, event and closed socket states become scan actions. Any other socket
                // state type is ignored and dispatches nothing.
                if (state instanceof QrcSocket.SocketState.ReadyState) {
                    dispatch(ScanAction.SocketStateChanged.SocketReady.INSTANCE);
                } else if (state instanceof QrcSocket.SocketState.EventState) {
                    // Carries the server message inside the action, and the current socket-state
                    // reducer decides what that message means.
                    dispatch(new ScanFlow.ScanAction.SocketStateChanged.SocketEvent(((QrcSocket.SocketState.EventState) state).getEvent()));
                } else if (state instanceof QrcSocket.SocketState.ClosedState) {
                    dispatch(ScanFlow.ScanAction.SocketStateChanged.SocketClosed.INSTANCE);
                }
            }

        };
    }

    // Default-arguments constructor: bit 0x100 selects the default state factory
    public QrcTransactionImpl(MerchantPaymentInfo merchantPaymentInfo, PaymentRepository paymentRepository, PaymentApi paymentApi, Function0 function0, AppState appState, PaymentStateListener paymentStateListener, Scheduler scheduler, Logger logger, Function1 function1, int i, DefaultConstructorMarker defaultconstructormarker) {
        // Only the ninth argument has a default. Mask bits other than 0x100 are ignored, so a
        // caller passing 0x100 gets StateFactory, which seeds the flow with InitialScanState.
        this(merchantPaymentInfo, paymentRepository, paymentApi, function0, appState, paymentStateListener, scheduler, logger, (i & 0x100) != 0 ? StateFactory.INSTANCE : function1);
    }

    /**
     * Static accessors let the static nested classes reach the private settings, logger, onMutate
     * and reduceState through an explicit instance.
     */
    public static final PaymentStateListener getSettings(QrcTransactionImpl qrctransactionimpl) {
        return qrctransactionimpl.settings;
    }

    public static final Logger getLogger(QrcTransactionImpl qrctransactionimpl) {
        return qrctransactionimpl.logger;
    }

    public static final void dispatchMutate(QrcTransactionImpl qrctransactionimpl, ScanFlow.ScanState scanstate, ScanFlow.ScanState scanstate1) {
        qrctransactionimpl.onMutate(scanstate, scanstate1);
    }

    public static final ScanFlow.ScanState reduce(QrcTransactionImpl qrctransactionimpl, ScanFlow.ScanState scanstate, ScanAction scanaction) {
        return qrctransactionimpl.reduceState(scanstate, scanaction);
    }

    /**
     * Sends the session id to the service and only logs the outcome. No action is dispatched, so a
     * failed cancel does not change the already failed state.
     */
    private void cancelSession(final String str) {
        class CancelCallback extends Lambda implements Function1 {

            CancelCallback() {
                super(1);
            }

            /**
             * Success and Failure are checked separately. A result of any other type produces no
             * log line.
             */
            public void onCancelResult(Result<? extends Verdict, ? extends Throwable> result) {
                if(result instanceof Success) {
                    Verdict verdict = (Verdict) ((Success) result).getValue();
                    QrcTransactionImpl.getLogger(QrcTransactionImpl.this).debug(Intrinsics.stringPlus("Session cancellation with result ", verdict));
                }

                if(result instanceof Failure) {
                    Throwable throwable = (Throwable) ((Failure) result).getError();
                    QrcTransactionImpl.getLogger(QrcTransactionImpl.this).error("Session cancellation failed", (Throwable) throwable);
                }
            }

            @Override
            public Object invoke(Object obj) {
                onCancelResult((Result) obj);
                return Unit.INSTANCE;
            }

        }

        // Requests run asynchronously through the callback, and onMutate returns without waiting
        // for them.
        this.sessionService.fetchProfile(str, new CancelCallback());
    }

    /**
     * Runs when the flow enters FetchingUrlState. A missing location ends the flow without a
     * network call, because reduceStarted maps CreateSessionLocationFail to LocationFetchFailed.
     */
    private void createSession() {
        Credentials credentials = credentialStore.getTracker();
        if(credentials == null) {
            dispatch(ScanAction.CreateSessionRequest.CreateSessionLocationFail.INSTANCE);
            return;
        }

        // Location is read once, when the session is requested, and later tracker updates do not
        // affect this request.
        Coordinates location = new Coordinates(credentials.getLatitude(), credentials.getLongitude());
        class CreateCallback extends Lambda implements Function1 {

            CreateCallback() {
                super(1);
            }

            /**
             * Success carries the PurchaseResult to reduceStarted, which decides success or
             * failure by its subtype. A transport failure is logged and becomes
             * CreateSessionError, which reduceStarted maps to NetworkError.
             */
            public void onCreateResult(Result<? extends PurchaseResult, ? extends Throwable> result) {
                if(result instanceof Success) {
                    PurchaseResult paymentResponse = (PurchaseResult) ((Success) result).getValue();
                    dispatch(new ScanAction.CreateSessionRequest.CreateSessionResult(paymentResponse));
                }

                if(result instanceof Failure) {
                    Throwable throwable = (Throwable) ((Failure) result).getError();
                    QrcTransactionImpl.getLogger(QrcTransactionImpl.this).error("Session creation failed", throwable);
                    dispatch(ScanAction.CreateSessionRequest.CreateSessionError.INSTANCE);
                }

            }

            @Override
            public Object invoke(Object obj) {
                onCreateResult((Result) obj);
                return Unit.INSTANCE;
            }

        }

        // The session request combines the payment method, the device location and the currency.
        // The callback dispatches instead of setting state directly, so the result is reduced on
        // the scheduler like any other action.
        sessionService.createPurchase(getInfo().getPaymentMethod(), location, getInfo().getCurrency(), new CreateCallback());
    }

    /**
     * Receives the code held by FetchingResultState, which reducers take from the ack URL of the
     * Completed server message.
     */
    private void fetchSession(final String str) {
        class GetCallback extends Lambda implements Function1 {

            GetCallback() {
                super(1);
            }

            /**
             * Success passes the RefundResult on for reduceLoading to classify. Failure is logged
             * and becomes GetInStoreSessionError, which reduceLoading turns into NetworkError.
             */
            public void onGetResult(Result<? extends RefundResult, ? extends Throwable> result) {
                if(result instanceof Success) {
                    RefundResult sessionResult = (RefundResult) ((Success) result).getValue();
                    dispatch(new ScanAction.GetInStoreSessionResultRequest.GetInStoreSessionResult(sessionResult));
                }

                if(result instanceof Failure) {
                    Throwable throwable = (Throwable) ((Failure) result).getError();
                    QrcTransactionImpl.getLogger(QrcTransactionImpl.this).error("Session get session result failed", throwable);
                    dispatch(ScanAction.GetInStoreSessionResultRequest.GetInStoreSessionError.INSTANCE);
                }

            }

            @Override
            public Object invoke(Object obj) {
                onGetResult((Result) obj);
                return Unit.INSTANCE;
            }

        }

        // Like createSession, this returns at once and the outcome arrives later as a dispatched
        // action.
        sessionService.fetchLimits(str, new GetCallback());
    }

    // Runs the side effects of entering and leaving states
    private void onMutate(ScanFlow.ScanState scanstate, ScanFlow.ScanState scanstate1) {
        // Each check tests that the old state lacks a type and the new one has it, so an effect
        // fires once on entry and not on moves inside the same group. For example, Subscribing to
        // Subscribed stays within HasSocketState, so the socket is neither restarted nor stopped.
        if (!(scanstate instanceof ScanFlow.ScanState.FetchingUrlState) && (scanstate1 instanceof ScanFlow.ScanState.FetchingUrlState)) createSession();
        boolean hassocketstate = scanstate instanceof ScanFlow.ScanState.HasSocketState;
        if (!hassocketstate && (scanstate1 instanceof ScanFlow.ScanState.HasSocketState)) {
            ScanFlow.ScanState.HasSocketState hassocketstate1 = (ScanFlow.ScanState.HasSocketState) scanstate1;
            // The socket is started with the URL from the session payload before the listener is
            // attached. Socket states then arrive as actions through socketStateListener.
            hassocketstate1.getSocketState().dispatch(new QrcSocket.SocketAction.StartAction(hassocketstate1.getSocket().getUrl()));
            hassocketstate1.getSocketState().getState().addObserver(socketStateListener);
        }

        // When the flow leaves the socket states, the listener is removed before StopAction is
        // sent, so any state the stop produces is not delivered to this listener.
        // FetchingResultState is outside HasSocketState, so a Completed message also stops the
        // socket.
        if (hassocketstate && !(scanstate1 instanceof ScanFlow.ScanState.HasSocketState)) {
            ScanFlow.ScanState.HasSocketState hassocketstate2 = (ScanFlow.ScanState.HasSocketState) scanstate;
            hassocketstate2.getSocketState().getState().removeObserver(socketStateListener);
            hassocketstate2.getSocketState().dispatch(QrcSocket.SocketAction.StopAction.INSTANCE);
        }

        // Subscribing is entered from Connecting on SocketReady, so the subscribe command with the
        // session id goes out once the socket reports ready.
        if (!(scanstate instanceof ScanFlow.ScanState.HasSocketState.SubscribingState) && (scanstate1 instanceof ScanFlow.ScanState.HasSocketState.SubscribingState)) {
            ScanFlow.ScanState.HasSocketState.SubscribingState subscribingstate = (ScanFlow.ScanState.HasSocketState.SubscribingState) scanstate1;
            subscribingstate.getSocketState().dispatch(new QrcSocket.SocketAction.SendAction(new QrcSocket.SubscribeCommand.Subscribe(subscribingstate.getSocket().getSessionId())));
        }

        boolean fetchingresultstate = scanstate instanceof ScanFlow.ScanState.FetchingResultState;
        // The result fetch starts on entry to FetchingResultState, and its outcome arrives as a
        // GetInStoreSession action.
        if(!fetchingresultstate && (scanstate1 instanceof ScanFlow.ScanState.FetchingResultState)) {
            fetchSession(((ScanFlow.ScanState.FetchingResultState) scanstate1).getCode());
        }

        // A failure after a session exists cancels it on the server. In a move from a socket state
        // to Failed, the stop above runs first, then this cancel. Failures from Initial or
        // FetchingUrl cancel nothing, because no session id exists yet.
        if(hassocketstate && (scanstate1 instanceof ScanFlow.ScanState.FailedScanState)) {
            cancelSession(((ScanFlow.ScanState.HasSocketState) scanstate).getSocket().getSessionId());
        }

        // Cancels with the session id kept in FetchingResultState, for example after a network
        // error or a declined result while fetching.
        if(fetchingresultstate && (scanstate1 instanceof ScanFlow.ScanState.FailedScanState)) {
            cancelSession(((ScanFlow.ScanState.FetchingResultState) scanstate).getRequest().getSessionId());
        }

    }

    /**
     * Completed is terminal: every action returns the same instance, so StateReducer reports no
     * change and onMutate sees no new entry.
     */
    private ScanFlow.ScanState reduceNoop(ScanFlow.ScanState.CompletedScanState completedscanstate, ScanFlow.ScanAction scanaction) {
        return completedscanstate;
    }

    /**
     * Failed is terminal in the same way, so late socket or network actions after a failure are
     * dropped.
     */
    private ScanFlow.ScanState reduceKeep(ScanFlow.ScanState.FailedScanState failedscanstate, ScanFlow.ScanAction scanaction) {
        return failedscanstate;
    }

    /**
     * While the result is being fetched, a cancel is ignored and the state is returned as is.
     * Socket actions fall through unchanged as well.
     */
    private ScanFlow.ScanState reduceLoading(ScanFlow.ScanState.FetchingResultState fetchingresultstate, ScanFlow.ScanAction scanaction) {
        Object scanstate = fetchingresultstate;
        if (!(scanaction instanceof ScanAction.CancelScanAction)) {
            if (scanaction instanceof ScanAction.NotAuthenticatedAction) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NotAuthenticated.INSTANCE);
            } else if (scanaction instanceof ScanFlow.ScanAction.GetInStoreSessionResultRequest.GetInStoreSessionError) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NetworkError.INSTANCE);
            } else if (scanaction instanceof ScanFlow.ScanAction.GetInStoreSessionResultRequest.GetInStoreSessionResult) {
                ScanFlow.ScanAction.GetInStoreSessionResultRequest.GetInStoreSessionResult getinstoresessionresult
                        = (ScanFlow.ScanAction.GetInStoreSessionResultRequest.GetInStoreSessionResult)scanaction;
                RefundResult response = getinstoresessionresult.getResponse();
                // Only Accepted completes the scan, carrying its payload. Each other known subtype
                // maps to a fixed error, and an unknown subtype throws.
                if(response instanceof RefundResult.Accepted) {
                    scanstate = new ScanFlow.ScanState.CompletedScanState(getInfo().getId(), (
                            (RefundResult.Accepted)getinstoresessionresult.getResponse()).getPayload());
                } else if (response instanceof RefundResult.Unknown) {
                    scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.TechnicalError.INSTANCE);
                } else if (response instanceof RefundResult.Confirmed) {
                    scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.FeatureNotEnabled.INSTANCE);
                } else if (response instanceof RefundResult.Pending) {
                    scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.SellerDataError.INSTANCE);
                } else if (response instanceof RefundResult.Rejected) {
                    scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.BackendError.INSTANCE);
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            }
        }

        return (ScanFlow.ScanState) scanstate;
    }

    /**
     * Handles actions while the session request is in flight. Socket actions cannot apply here and
     * leave the state unchanged.
     */
    private ScanFlow.ScanState reduceStarted(ScanFlow.ScanState.FetchingUrlState fetchingurlstate, ScanFlow.ScanAction scanaction) {
        Object scanstate = fetchingurlstate;
        if (scanaction instanceof ScanAction.CancelScanAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.CancelledByMerchant.INSTANCE);
        } else if (scanaction instanceof ScanAction.NotAuthenticatedAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NotAuthenticated.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.CreateSessionRequest.CreateSessionError) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NetworkError.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.CreateSessionRequest.CreateSessionLocationFail) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.LocationFetchFailed.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.CreateSessionRequest.CreateSessionResult) {
            ScanFlow.ScanAction.CreateSessionRequest.CreateSessionResult createsessionresult
                    = (ScanFlow.ScanAction.CreateSessionRequest.CreateSessionResult)scanaction;
            PurchaseResult response = createsessionresult.getResponse();
            // Success2 moves on to ConnectingState with the session payload and a new socket.
            // Entering ConnectingState makes onMutate start that socket.
            if(response instanceof PurchaseResult.Success2) {
                scanstate = new ScanFlow.ScanState.HasSocketState.ConnectingState(
                        ((PurchaseResult.Success2) createsessionresult.getResponse()).getPayload(), stateProvider.invoke()
                );
            } else if(response instanceof PurchaseResult.Declined) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.TechnicalError.INSTANCE);
            } else if(response instanceof PurchaseResult.Idle) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.ActivationNotCompleted.INSTANCE);
            } else if(response instanceof PurchaseResult.Timeout) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.TechnicalError.INSTANCE);
            } else if(response instanceof PurchaseResult.Cancelled) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.FeatureNotEnabled.INSTANCE);
            } else if(Intrinsics.areEqual(response, PurchaseResult.Refunded.INSTANCE)) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.ProductWithoutDescription.INSTANCE);
            } else if(response instanceof PurchaseResult.Expired) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.SellerDataError.INSTANCE);
            } else if(response instanceof PurchaseResult.Failed) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.BackendError.INSTANCE);
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }

        return (ScanFlow.ScanState) scanstate;
    }

    /**
     * A SocketClosed or any server message before the socket reports ready counts as
     * TechnicalError. Only SocketReady moves forward, keeping the same socket and socket state.
     */
    private ScanFlow.ScanState reduceActive(ScanFlow.ScanState.HasSocketState.ConnectingState connectingstate, ScanFlow.ScanAction scanaction) {
        Object scanstate = connectingstate;
        if (scanaction instanceof ScanAction.CancelScanAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.CancelledByMerchant.INSTANCE);
        } else if (scanaction instanceof ScanAction.NotAuthenticatedAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NotAuthenticated.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketReady) {
            // Entering SubscribingState makes onMutate send the subscribe command on this socket.
            scanstate = new ScanFlow.ScanState.HasSocketState.SubscribingState(connectingstate.getSocket(), connectingstate.getSocketState());
        } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketClosed) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.TechnicalError.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketEvent) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.TechnicalError.INSTANCE);
        }

        return (ScanFlow.ScanState) scanstate;
    }

    /**
     * Once the Processed message is seen, a cancel is ignored. Subscribed, Scanned and repeated
     * Processed messages are also ignored, so only Completed, Error, a closed socket or loss of
     * authentication leave this state.
     */
    private ScanFlow.ScanState reduceProcessing(ScanFlow.ScanState.HasSocketState.ProcessedState processedstate, ScanFlow.ScanAction scanaction) {
        Object scanstate = processedstate;
        if(!(scanaction instanceof ScanAction.CancelScanAction)) {
            if (scanaction instanceof ScanAction.NotAuthenticatedAction) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NotAuthenticated.INSTANCE);
            } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketClosed) {
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NetworkError.INSTANCE);
            } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketEvent) {
                ScanFlow.ScanAction.SocketStateChanged.SocketEvent socketevent
                        = (ScanFlow.ScanAction.SocketStateChanged.SocketEvent) scanaction;
                QrcSocket.ServerMessage event = socketevent.getEvent();
                // Earlier-stage messages arriving late leave the state unchanged. The next checks
                // handle Completed and Error, and any other message type throws.
                if(!(event instanceof QrcSocket.ServerMessage.Subscribed) && !(event instanceof QrcSocket.ServerMessage.Scanned) && !(event instanceof QrcSocket.ServerMessage.Processed)) {
                    if (event instanceof QrcSocket.ServerMessage.Completed) {
                        scanstate = new ScanFlow.ScanState.FetchingResultState(((QrcSocket.ServerMessage.Completed) socketevent.getEvent()).getAckUrl(), processedstate.getSocket());
                    } else {
                        if(!(event instanceof QrcSocket.ServerMessage.Error)) throw new NoWhenBranchMatchedException();
                        // The server-supplied cause is turned into the failure status by
                        // TransactionKt.toStatus.
                        scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), TransactionKt.toStatus(((QrcSocket.ServerMessage.Error) socketevent.getEvent()).getCause()));
                    }
                }
            }
        }

        return (ScanFlow.ScanState) scanstate;
    }

    /**
     * Handles the state after a Scanned message. A later Processed or Completed moves forward, and
     * Subscribed or a repeated Scanned is ignored.
     */
    private ScanFlow.ScanState reduceVerifying(ScanFlow.ScanState.HasSocketState.ScannedSocketState scannedsocketstate, ScanFlow.ScanAction scanaction) {
        Object scanstate = scannedsocketstate;
        if (scanaction instanceof ScanAction.CancelScanAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.CancelledByMerchant.INSTANCE);
        } else if (scanaction instanceof ScanAction.NotAuthenticatedAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NotAuthenticated.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketClosed) {
            // After the socket has been ready, a closed socket is reported as NetworkError. A
            // close before the socket is ready counts as TechnicalError in reduceActive.
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NetworkError.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketEvent) {
            ScanFlow.ScanAction.SocketStateChanged.SocketEvent socketevent
                    = (ScanFlow.ScanAction.SocketStateChanged.SocketEvent) scanaction;
            QrcSocket.ServerMessage event = socketevent.getEvent();
            if(!(event instanceof QrcSocket.ServerMessage.Subscribed) && !(event instanceof QrcSocket.ServerMessage.Scanned)) {
                if (event instanceof QrcSocket.ServerMessage.Processed) {
                    scanstate = new ScanFlow.ScanState.HasSocketState.ProcessedState(scannedsocketstate.getSocket(), scannedsocketstate.getSocketState());
                } else if (event instanceof QrcSocket.ServerMessage.Completed) {
                    scanstate = new ScanFlow.ScanState.FetchingResultState(((QrcSocket.ServerMessage.Completed) socketevent.getEvent()).getAckUrl(), scannedsocketstate.getSocket());
                } else {
                    if(!(event instanceof QrcSocket.ServerMessage.Error)) throw new NoWhenBranchMatchedException();
                    scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), TransactionKt.toStatus(((QrcSocket.ServerMessage.Error) socketevent.getEvent()).getCause()));
                }
            }
        }

        return (ScanFlow.ScanState) scanstate;
    }

    /**
     * Handles the state after Subscribed. A message may skip stages: a Completed arriving here
     * goes straight to FetchingResultState.
     */
    private ScanFlow.ScanState reduceAuthorizing(ScanFlow.ScanState.HasSocketState.SubscribedState subscribedstate, ScanFlow.ScanAction scanaction) {
        Object scanstate = subscribedstate;
        if (scanaction instanceof ScanAction.CancelScanAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.CancelledByMerchant.INSTANCE);
        } else if (scanaction instanceof ScanAction.NotAuthenticatedAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NotAuthenticated.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketClosed) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NetworkError.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketEvent) {
            ScanFlow.ScanAction.SocketStateChanged.SocketEvent socketevent
                    = (ScanFlow.ScanAction.SocketStateChanged.SocketEvent) scanaction;
            QrcSocket.ServerMessage event = socketevent.getEvent();
            // A repeated Subscribed message leaves the state unchanged.
            if(!(event instanceof QrcSocket.ServerMessage.Subscribed)) {
                if (event instanceof QrcSocket.ServerMessage.Scanned) {
                    scanstate = new ScanFlow.ScanState.HasSocketState.ScannedSocketState(subscribedstate.getSocket(), subscribedstate.getSocketState());
                } else if (event instanceof QrcSocket.ServerMessage.Processed) {
                    scanstate = new ScanFlow.ScanState.HasSocketState.ProcessedState(subscribedstate.getSocket(), subscribedstate.getSocketState());
                } else if (event instanceof QrcSocket.ServerMessage.Completed) {
                    scanstate = new ScanFlow.ScanState.FetchingResultState(((QrcSocket.ServerMessage.Completed) socketevent.getEvent()).getAckUrl(), subscribedstate.getSocket());
                } else {
                    if(!(event instanceof QrcSocket.ServerMessage.Error)) throw new NoWhenBranchMatchedException();
                    scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), TransactionKt.toStatus(((QrcSocket.ServerMessage.Error) socketevent.getEvent()).getCause()));
                }
            }
        }

        return (ScanFlow.ScanState) scanstate;
    }

    /**
     * Handles the state while the subscribe command is pending. Any later-stage message is
     * accepted here, so a Completed message can move the flow directly to FetchingResultState
     * without passing the middle states.
     */
    private ScanFlow.ScanState reduceCompleting(ScanFlow.ScanState.HasSocketState.SubscribingState subscribingstate, ScanFlow.ScanAction scanaction) {
        Object scanstate = subscribingstate;
        if (scanaction instanceof ScanAction.CancelScanAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.CancelledByMerchant.INSTANCE);
        } else if (scanaction instanceof ScanAction.NotAuthenticatedAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NotAuthenticated.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketClosed) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.NetworkError.INSTANCE);
        } else if (scanaction instanceof ScanFlow.ScanAction.SocketStateChanged.SocketEvent) {
            ScanFlow.ScanAction.SocketStateChanged.SocketEvent socketevent
                    = (ScanFlow.ScanAction.SocketStateChanged.SocketEvent) scanaction;
            QrcSocket.ServerMessage event = socketevent.getEvent();
            if (event instanceof QrcSocket.ServerMessage.Subscribed) {
                scanstate = new ScanFlow.ScanState.HasSocketState.SubscribedState(subscribingstate.getSocket(), subscribingstate.getSocketState());
            } else if (event instanceof QrcSocket.ServerMessage.Scanned) {
                scanstate = new ScanFlow.ScanState.HasSocketState.ScannedSocketState(subscribingstate.getSocket(), subscribingstate.getSocketState());
            } else if (event instanceof QrcSocket.ServerMessage.Processed) {
                scanstate = new ScanFlow.ScanState.HasSocketState.ProcessedState(subscribingstate.getSocket(), subscribingstate.getSocketState());
            } else if (event instanceof QrcSocket.ServerMessage.Completed) {
                scanstate = new ScanFlow.ScanState.FetchingResultState(((QrcSocket.ServerMessage.Completed) socketevent.getEvent()).getAckUrl(), subscribingstate.getSocket());
            } else {
                if(!(event instanceof QrcSocket.ServerMessage.Error)) throw new NoWhenBranchMatchedException();
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), TransactionKt.toStatus(((QrcSocket.ServerMessage.Error) socketevent.getEvent()).getCause()));
            }
        }

        return (ScanFlow.ScanState) scanstate;
    }

    /**
     * Only StartAction and CancelScanAction act here. NotAuthenticatedAction and every other
     * action leave the initial state unchanged.
     */
    private ScanFlow.ScanState reduceCardCheck(ScanFlow.ScanState.InitialScanState initialscanstate, ScanFlow.ScanAction scanaction) {
        Object scanstate = initialscanstate;
        if(scanaction instanceof ScanFlow.ScanAction.StartAction) {
            // The repository is checked against the payment amount before any network work. A
            // Found result moves to FetchingUrlState, and entering that state makes onMutate call
            // createSession.
            PaymentRepository.LookupResult lookupResult = repository.lookup((getInfo().getPaymentMethod().getAmount()));
            if (lookupResult instanceof PaymentRepository.LookupResult.Found) {
                scanstate = ScanFlow.ScanState.FetchingUrlState.INSTANCE;
            } else {
                // Any non-Found result is cast to Failure, so a new LookupResult subtype would
                // fail this cast. ErrorMapper turns the failure into the scan error.
                scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), ErrorMapper.toScanError((PaymentRepository.LookupResult.Failure) lookupResult));
            }
        } else if(scanaction instanceof ScanFlow.ScanAction.CancelScanAction) {
            scanstate = new ScanFlow.ScanState.FailedScanState(getInfo().getId(), PaymentError.CancelledByMerchant.INSTANCE);
        }

        return (ScanFlow.ScanState) scanstate;
    }

    /**
     * Chooses the reducer by the exact state subtype. The HasSocketState subtypes are separate
     * classes, so their order here does not matter, and a state of any unlisted type throws.
     */
    private ScanFlow.ScanState reduceState(ScanFlow.ScanState scanstate, ScanFlow.ScanAction scanaction) {
        Object nextState;
        if(scanstate instanceof ScanFlow.ScanState.InitialScanState) {
            nextState = reduceCardCheck((ScanFlow.ScanState.InitialScanState) scanstate, scanaction);
        } else if(scanstate instanceof ScanFlow.ScanState.FetchingUrlState) {
            nextState = reduceStarted((ScanFlow.ScanState.FetchingUrlState) scanstate, scanaction);
        } else if(scanstate instanceof ScanFlow.ScanState.HasSocketState.ConnectingState) {
            nextState = reduceActive((ScanFlow.ScanState.HasSocketState.ConnectingState) scanstate, scanaction);
        } else if(scanstate instanceof ScanFlow.ScanState.HasSocketState.SubscribedState) {
            nextState = reduceAuthorizing((ScanFlow.ScanState.HasSocketState.SubscribedState) scanstate, scanaction);
        } else if(scanstate instanceof ScanFlow.ScanState.HasSocketState.SubscribingState) {
            nextState = reduceCompleting((ScanFlow.ScanState.HasSocketState.SubscribingState) scanstate, scanaction);
        } else if(scanstate instanceof ScanFlow.ScanState.HasSocketState.ScannedSocketState) {
            nextState = reduceVerifying((ScanFlow.ScanState.HasSocketState.ScannedSocketState) scanstate, scanaction);
        } else if(scanstate instanceof ScanFlow.ScanState.HasSocketState.ProcessedState) {
            nextState = reduceProcessing((ScanFlow.ScanState.HasSocketState.ProcessedState) scanstate, scanaction);
        } else if(scanstate instanceof ScanFlow.ScanState.FetchingResultState) {
            nextState = reduceLoading((ScanFlow.ScanState.FetchingResultState) scanstate, scanaction);
        } else if(scanstate instanceof ScanFlow.ScanState.CompletedScanState) {
            nextState = reduceNoop((ScanFlow.ScanState.CompletedScanState) scanstate, scanaction);
        } else {
            if(!(scanstate instanceof ScanFlow.ScanState.FailedScanState)) throw new NoWhenBranchMatchedException();
            nextState = reduceKeep((ScanFlow.ScanState.FailedScanState) scanstate, scanaction);
        }

        return (ScanFlow.ScanState) nextState;
    }

    @Override
    public CheckoutFlow getPaymentRequest() {
        return effects;
    }

    @Override
    public void dispatch(final ScanAction scanaction) {
        class StateChangeCallback extends Lambda implements Function0 {

            StateChangeCallback() {
                super(0);
            }

            @Override
            public Object invoke() {
                dispatchAction();
                return Unit.INSTANCE;
            }

            private void dispatchAction() {
                // The reduction goes through MutableState.update, which returns the new state to
                // the store and reports the transition to onMutate.
                getState().update((Function1) (new StateReducer(QrcTransactionImpl.this, scanaction)));
            }

        }

        dispatcher.postImmediately(new StateChangeCallback());
    }

    @Override
    public MerchantPaymentInfo getInfo() {
        return transaction;
    }

    @Override
    public MutableState<ScanFlow.ScanState> getState() {
        return state;
    }

    /**
     * The default state factory. It seeds the state with InitialScanState and passes on the
     * transition callback it receives.
     */
    public static final class StateFactory extends Lambda implements Function1 {

        public static final StateFactory INSTANCE;

        public MutableState<ScanFlow.ScanState> createState(Function2<? super ScanFlow.ScanState, ? super ScanFlow.ScanState, Unit> function2) {
            return MutableState.Companion.create(ScanFlow.ScanState.InitialScanState.INSTANCE, function2);
        }

        static {
           INSTANCE = new StateFactory();
        }

        public StateFactory() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
           // The untyped invoke casts its argument to the (old, new) transition callback expected
           // by createState.
           return createState((Function2<? super ScanFlow.ScanState, ? super ScanFlow.ScanState, Unit>) obj);
        }


    }

    /**
     * The update function for one action. It reduces the current state, logs the transition, and
     * tells the PaymentStateListener when the state changed.
     */
    public static final class StateReducer extends Lambda<ScanFlow.ScanState> implements Function1<ScanFlow.ScanState, ScanFlow.ScanState> {
        private final QrcTransactionImpl owner;
        private final ScanFlow.ScanAction action;

        public StateReducer(QrcTransactionImpl qrctransactionimpl, ScanFlow.ScanAction scanaction) {
            super(1);
            this.owner = qrctransactionimpl;
            this.action = scanaction;
        }

        @Override
        public final ScanFlow.ScanState invoke(ScanFlow.ScanState state) {
            ScanFlow.ScanState scanstate = QrcTransactionImpl.reduce(owner, state, action);
            QrcTransactionImpl.getLogger(owner).debug("State: " + state + " -> " + scanstate + " Action: " + action);
            // Reference inequality works as the change test because reducers return the incoming
            // instance when they ignore an action. For example, any action on CompletedScanState
            // returns the same object, so no notification is sent.
            if (state != scanstate) {
                QrcTransactionImpl.getSettings(owner).onPaymentStateChanged(state, scanstate, action);
            }

            return scanstate;
        }

    }

    /**
     * A bound reference to onMutate with arity 2, matching the (old, new) pair. The name and
     * signature strings identify the referenced method, but the call goes through dispatchMutate
     * and not through them.
     */
    public static final class MutateReference extends FunctionReferenceImpl implements Function2 {

        public MutateReference(Object obj) {
            super(2, obj, QrcTransactionImpl.class, "onMutate", "onMutate(Lcom/zalsavel/android/qrc/transaction/QrcTransactionInternal$State;Lcom/zalsavel/android/qrc/transaction/QrcTransactionInternal$State;)V", 0);
        }

        @Override
        public Object invoke(Object obj, Object obj1) {
            mutate((ScanFlow.ScanState) obj, (ScanFlow.ScanState) obj1);
            return Unit.INSTANCE;
        }

        public final void mutate(ScanFlow.ScanState state, ScanFlow.ScanState state1) {
            // receiver is the object given to the constructor, which is the QrcTransactionImpl
            // that created this reference.
            QrcTransactionImpl.dispatchMutate((QrcTransactionImpl)receiver, state, state1);
        }

    }

}
