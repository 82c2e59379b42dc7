/*
 * A one-argument function handed to the scanner list's MutableState.update. It runs
 * ScannerReducer.reduce with the action captured at construction against the current list state,
 * logs the change at debug level and returns the new state.
 */
package app.barcode.scanner;

import logging.Logger;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class ReduceAction extends Lambda<ScannerStore.ScannerListState> implements Function1<ScannerStore.ScannerListState, ScannerStore.ScannerListState> {
  public final ScannerStore.ScannerAction action;

  public ReduceAction(ScannerStore.ScannerAction scannerAction) {
    super(1);
    this.action = scannerAction;
  }

  @Override
  public final ScannerStore.ScannerListState invoke(ScannerStore.ScannerListState state) {
    ScannerStore.ScannerListState result = ScannerReducer.reduce(this.action, state);
    // List states print only "Empty" or "HasBarcodeScanners", so this line shows the kind of
    // change but not which scanners are listed.
    ScannerReducer.getLogger(Logger.Companion).debug("State: " + state + " -> " + result + ". Action: " + this.action);
    return result;
  }
}
