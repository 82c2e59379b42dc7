/*
 * Holds the scanner list state in a MutableState. dispatch wraps each action in a ReduceAction and
 * passes it to update, so ScannerReducer computes each next state from the current one.
 */
package app.barcode.scanner;

import app.state2.MutableState;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ScannerStoreImpl implements ScannerStore {
    private final MutableState<ScannerListState> stateHolder;

    public ScannerStoreImpl(ScannerListState scannerListState) {
        this.stateHolder = MutableState.Companion.create$default(MutableState.Companion, scannerListState, null, 2, null);
    }

    public ScannerStoreImpl(ScannerListState scannerListState, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 of the mask selects the default. The factory passes 1, so the store starts as
        // EmptyScanners despite the null argument, while a mask of 0 keeps the given state.
        this((i & 1) != 0 ? ScannerListState.EmptyScanners.INSTANCE : scannerListState);
    }

    @Override
    public void dispatch(ScannerAction action) {
        getState().update(new ReduceAction(action));
    }

    public MutableState<ScannerListState> getState() {
        return this.stateHolder;
    }
}
