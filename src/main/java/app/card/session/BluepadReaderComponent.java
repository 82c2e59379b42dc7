/*
 * Wires the pinpad's accessibility controller into the reader stack. A transport built from the
 * scheduler and the controller is created lazily, then shared as the connection channel for every
 * reader from createReader and every scanner from createScanner. attach subscribes a connect
 * listener that holds a createReader reference. It also passes the transactions manager to the UI
 * event sink, the payment presenter and the LED manager. Opening and closing the flow resumes and
 * pauses accessibility on the controller.
 */
package app.card.session;

import accessibility.ModeResolver;
import accessibility.PaymentPresenter;
import app.barcode.scanner.ScannerState;
import app.barcode.scanner.ScannerListener;
import app.barcode.scanner.ScannerStore;
import app.cardreader.ColorScheme;
import app.cardreader.AccessibilityMode;
import app.cardreader.Reader;
import app.mirivo.FlowCallbacks;
import app.mirivo.LedLightsManager;
import app.mirivo.UiEventSink;
import app.payment.TransactionsManager;
import app.reader2.ReaderSession2;
import java.util.List;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Lambda;
import threads.Scheduler;

public final class BluepadReaderComponent implements ReaderComponent, FlowCallbacks {

    /**
     * Bound to the interface type, so it works with any controller given to the constructor.
     */
    public static final class ControllerModesRef extends FunctionReferenceImpl implements Function0 {
        public ControllerModesRef(Object accessibilityControllerr) {
            super(0, accessibilityControllerr, AccessibilityController.class, "availableAccessibilityModes", "availableAccessibilityModes()Ljava/util/List;", 0);
        }

        @Override
        public final List<AccessibilityMode> invoke() {
            return ((AccessibilityController) receiver).availableAccessibilityModes();
        }
    }

    /**
     * Same pattern for the per-mode colour-scheme query; the untyped invoke casts its argument to
     * AccessibilityMode.
     */
    public static final class ControllerConfigsRef extends FunctionReferenceImpl implements Function1 {
        public ControllerConfigsRef(Object accessibilityControllerr) {
            super(1, accessibilityControllerr, AccessibilityController.class, "availableConfigurationsForAccessibilityMode", "availableConfigurationsForAccessibilityMode(Lcom/zalsavel/payments/android/readers/core/AccessibilityModeType;)Ljava/util/List;", 0);
        }

        public final List<ColorScheme> invoke(AccessibilityMode accessibilityMode) {
            return ((AccessibilityController) receiver).availableConfigurationsForAccessibilityMode(accessibilityMode);
        }

        @Override
        public Object invoke(Object accessibilityMode) {
            return invoke((AccessibilityMode) accessibilityMode);
        }
    }


    private final ScannerListener scannerConfig;
    private final TerminalInfo controller;
    private final AccessibilityController accessibility;
    private final ModeResolver stateSource;
    private final PaymentPresenter scanner;
    private final UiEventSink scanController;
    private final LedLightsManager pinpadController;
    private final Scheduler dispatcher;
    /**
     * Holds the transport, created on the first getStateMachine call and then reused, so all
     * readers and scanners observe one connection.
     */
    private final Lazy readerHolder;
    private final ScannerStore sessionFactory;

    public BluepadReaderComponent(TerminalInfo terminalInfo, PaymentPresenter paymentPresenter, ModeResolver modeResolver, AccessibilityController accessibilityCont, ScannerStore scannerStore, ScannerListener scannerListener, Scheduler scheduler) {
        super();
        this.controller = terminalInfo;
        this.scanner = paymentPresenter;
        this.stateSource = modeResolver;
        this.accessibility = accessibilityCont;
        this.sessionFactory = scannerStore;
        this.scannerConfig = scannerListener;
        this.dispatcher = scheduler;
        // This component, a FlowCallbacks, is handed to the sink together with the scheduler.
        this.scanController = UiEventSink.FACTORY.create(this, scheduler);
        final class EnabledSetter extends Lambda implements Function1 {
            EnabledSetter() {
                super(1);
            }

            public final void setEnabled(boolean z) {
                getAccessibility(BluepadReaderComponent.this).setEnabled(z);
            }

            @Override
            public Object invoke(Object obj) {
                setEnabled((Boolean) obj);
                return Unit.INSTANCE;
            }
        }
        // The LED manager switches accessibility through this callback, which forwards the boolean
        // to the controller's setEnabled.
        this.pinpadController = LedLightsManager.factory.create(new EnabledSetter(), scheduler);
        final class ChannelInitializer extends Lambda<ReaderTouchV1Transport> implements Function0<ReaderTouchV1Transport> {
            ChannelInitializer() {
                super(0);
            }

            @Override
            public final ReaderTouchV1Transport invoke() {
                return new ReaderTouchV1Transport(getDispatcher(BluepadReaderComponent.this), getAccessibility(BluepadReaderComponent.this));
            }
        }
        this.readerHolder = LazyKt.lazy(new ChannelInitializer());
    }

    private final ScannerState createScanner() {
        // A null state with mask 16 makes the default-argument constructor start the scanner as
        // Disconnected. The scanner id is the terminal label.
        return new BarcodeScannerImpl(this.controller.getLabel(), this.scannerConfig, getStateMachine(), this.dispatcher, (ScannerState.ScanState) null, 16, (DefaultConstructorMarker) null);
    }

    private final ConnectionChannel getStateMachine() {
        return (ConnectionChannel) this.readerHolder.getValue();
    }

    @Override
    public TerminalInfo getController() {
        return this.controller;
    }

    @Override // app.mirivo.FlowCallbacks
    public void onOpened() {
        this.accessibility.resume();
    }

    @Override // app.mirivo.FlowCallbacks
    public void onClosed() {
        this.accessibility.pause();
    }

    @Override // app.card.session.ReaderComponent
    public PaymentPresenter getScanner() {
        return this.scanner;
    }

    @Override // app.card.session.ReaderComponent
    public Reader createReader() {
        // Each call builds a new reducer on the shared transport. Mask 32 with null selects the
        // default for its sixth parameter. The subscription gives the scanner store a factory for
        // new scanners.
        ActionReducer actionReducer = new ActionReducer(this.controller.getName(), new ControllerModesRef(this.accessibility), new ControllerConfigsRef(this.accessibility), this.dispatcher, getStateMachine(), null, 32, null);
        actionReducer.getState().subscribe(new ReaderReadyListener(this.sessionFactory, new ScannerFactoryRef(this)), this.dispatcher);
        return actionReducer;
    }

    @Override // app.card.session.ReaderComponent
    public ModeResolver getStateSource() {
        return this.stateSource;
    }

    @Override // app.card.session.ReaderComponent
    public void attach(ReaderSession2 readerSession2, TransactionsManager transactionsManager) {
        // The connect listener is subscribed on the dispatcher and gets the terminal info, the
        // session and a createReader reference.
        readerSession2.getState().subscribe(new ReaderConnectListener(getController(), readerSession2, new CreateReaderRef(this)), this.dispatcher);
        this.scanController.observe(transactionsManager);
        getScanner().dispatch(transactionsManager);
        this.pinpadController.attach(transactionsManager);
    }

    /**
     * Static bridges like this let the function references and local classes reach private
     * members.
     */
    public static final ScannerState scannerOf(BluepadReaderComponent bluepadReaderComponent) {
        return bluepadReaderComponent.createScanner();
    }

    public static final Scheduler getDispatcher(BluepadReaderComponent bluepadReaderComponent) {
        return bluepadReaderComponent.dispatcher;
    }

    public static final AccessibilityController getAccessibility(BluepadReaderComponent bluepadReaderComponent) {
        return bluepadReaderComponent.accessibility;
    }
}
