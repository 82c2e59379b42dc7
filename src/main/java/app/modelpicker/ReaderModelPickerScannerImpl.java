/*
 * Runs scans as a two-state machine, Idle or Scanning, on a MutableState. select and stop change
 * the state through reducer functions, and the state's callback runs updateScanning.
 * updateScanning attaches to the model's Scanner on entering Scanning and detaches when leaving
 * it. Progress from that Scanner comes back through scanStateListener, which copies the devices
 * into the Scanning state with ApplyDetectedModels.
 */
package app.modelpicker;

import app.cardreader.MirivoModel;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Lambda;
import threads.Scheduler;

/**
 *   Default implementation of ReaderModelPickerScanner.
 */
public final class ReaderModelPickerScannerImpl implements ReaderModelPickerScanner {
    private final MutableState<ScannerState> state;
    private final Scheduler scheduler;
    /**
     * Builds a Scanner for a model; StartScanning calls it once per select.
     */
    private final Function1<MirivoModel, Scanner> detector;
    /**
     * A single instance is kept so removeObserver can find the same listener.
     */
    private final ValueListener<Scanner.ScanState> scanStateListener;

    public ReaderModelPickerScannerImpl(Scheduler scheduler, Function1<? super MirivoModel, ? extends Scanner> detector, ScannerState initialState) {
        this.scheduler = scheduler;
        this.detector = (Function1) detector;
        this.state = MutableState.Companion.create(initialState, (Function2) (new ReaderModelPickerScannerImpl.ScannerStateMutator(this)));
        this.scanStateListener = (ValueListener) (new ValueListener() {
            public void onChanged(Object value) {
                this.onChanged((Scanner.ScanState) value);
            }

            public void onChanged(Scanner.ScanState value) {
                // Only ScanningState carries devices; other scan states leave this state as it is.
                if (value instanceof Scanner.ScanState.ScanningState) {
                    ReaderModelPickerScannerImpl.this.getState().update(new ReaderModelPickerScannerImpl.ApplyDetectedModels(value));
                }

            }
        });
    }

    // Bit 4 of the mask selects Idle as initial state
    public ReaderModelPickerScannerImpl(Scheduler scheduler, Function1 detector, ScannerState initialState, int defaultsMask, DefaultConstructorMarker marker) {
        this(scheduler, detector, (defaultsMask & 4) != 0 ? ScannerState.Idle.INSTANCE : initialState);
    }

    @Override
    public void select(final MirivoModel model) {
        // Throws AssertionError if the scanner is already Scanning, so switching models needs stop
        // first.
        this.getState().update(new ReaderModelPickerScannerImpl.StartScanning(model, this));
    }

    @Override
    public void stop() {
        // Moves to Idle from any state. From Scanning, this makes updateScanning detach from and
        // stop the Scanner.
        this.getState().update(ReaderModelPickerScannerImpl.StopScanning.INSTANCE);
    }

    /**
     * Method handles switching of scanning on states change.
     * If state changes from not-Scanning to Scanning subscribe to state updates. If state
     * changes from Scanning to not-Scanning, unsubscribe from state updates.
     */
    private final void updateScanning(ScannerState oldState, ScannerState newState) {
        // Subscribes before posting StartEvent, so the listener is in place when the scan begins.
        if (!(oldState instanceof ScannerState.Scanning) && newState instanceof ScannerState.Scanning) {
            Scanner scanner = ((ScannerState.Scanning) newState).getScanner();
            scanner.getState().subscribe(this.scanStateListener, this.scheduler);
            scanner.post(Scanner.ScanEvent.StartEvent.INSTANCE);
        }

        // Uses the old state's Scanner, since Idle holds none. Scanning to Scanning updates fall
        // in neither branch and keep the subscription.
        if (oldState instanceof ScannerState.Scanning && !(newState instanceof ScannerState.Scanning)) {
            Scanner scanner = ((ScannerState.Scanning) oldState).getScanner();
            scanner.getState().removeObserver(this.scanStateListener);
            scanner.post(Scanner.ScanEvent.StopEvent.INSTANCE);
        }

    }

    @Override
    public MutableState<ScannerState> getState() {
        return this.state;
    }

    /**
     * Callback given to MutableState.create; it passes each old/new state pair on to
     * updateScanning for its receiver.
     */
    static final class ScannerStateMutator extends FunctionReferenceImpl
            implements Function2 {
        ScannerStateMutator(Object receiver) {
            super(2, receiver, ReaderModelPickerScannerImpl.class, "mutate",
                    "mutate(Lcom/example/payments/android/readers/pairing/ReaderModelPickerScanner$State;Lcom/example/payments/android/readers/pairing/ReaderModelPickerScanner$State;)V",
                    0);
        }

        @Override
        public Unit invoke(Object oldState, Object newState) {
            this.mutate((ScannerState) oldState, (ScannerState) newState);
            return Unit.INSTANCE;
        }

        public final void mutate(ScannerState oldState, ScannerState newState) {
          ((ReaderModelPickerScannerImpl) this.receiver).updateScanning(oldState, newState);
        }
    }

    /**
     * Holds no data, so one shared instance serves every stop. Idle to Idle matches neither branch
     * of updateScanning.
     */
    static final class StopScanning extends Lambda<ScannerState> implements Function1<ScannerState, ScannerState> {
        public static final StopScanning INSTANCE = new StopScanning();

        StopScanning() {
            super(1);
        }

        @Override
        public final ScannerState invoke(ScannerState scannerState) {
            return ScannerState.Idle.INSTANCE;
        }
    }

    /**
     * Keeps the model and Scanner and replaces only the device list. If the state is already Idle,
     * e.g. a scan update arriving after stop, it is returned unchanged. scanState is cast to
     * ScanningState, the only kind the listener passes in.
     */
    static final class ApplyDetectedModels extends Lambda<ReaderModelPickerScanner.ScannerState>
            implements Function1<ReaderModelPickerScanner.ScannerState, ReaderModelPickerScanner.ScannerState> {
        final Scanner.ScanState scanState;

        ApplyDetectedModels(Scanner.ScanState scanState) {
            super(1);
            this.scanState = scanState;
        }

        @Override
        public final ReaderModelPickerScanner.ScannerState invoke(ReaderModelPickerScanner.ScannerState scannerState) {
            ReaderModelPickerScanner.ScannerState result;
            if (scannerState instanceof ReaderModelPickerScanner.ScannerState.Scanning) {
                ReaderModelPickerScanner.ScannerState.Scanning scanning = (ReaderModelPickerScanner.ScannerState.Scanning) scannerState;
                result = new ReaderModelPickerScanner.ScannerState.Scanning(scanning.getModel(), ((Scanner.ScanState.ScanningState) this.scanState).getDevices(), scanning.getScanner());
            } else {
                result = scannerState;
            }

            return result;
        }
    }

    static final class StartScanning extends Lambda<ReaderModelPickerScanner.ScannerState> implements Function1<ReaderModelPickerScanner.ScannerState, ReaderModelPickerScanner.ScannerState> {
        final MirivoModel model;

        final ReaderModelPickerScannerImpl scannerImpl;

        StartScanning(MirivoModel model, ReaderModelPickerScannerImpl scannerImpl) {
            super(1);
            this.model = model;
            this.scannerImpl = scannerImpl;
        }

        @Override
        public final ReaderModelPickerScanner.ScannerState invoke(ReaderModelPickerScanner.ScannerState scannerState) {
            if (scannerState instanceof ReaderModelPickerScanner.ScannerState.Idle) {
                return new ReaderModelPickerScanner.ScannerState.Scanning(this.model, CollectionsKt.emptyList(), this.scannerImpl.detector.invoke(this.model));
            } else {
                throw new AssertionError("Should stop before starting again");
            }
        }
    }
}
