/*
 * Reducer for the barcode scanner list. reduce picks applyScan or applyClear by action type, and
 * each returns either a new list state or the same state object when nothing changes. Adding skips
 * ids already listed, and the lists the reducer builds are never empty, because clearing the last
 * entry yields EmptyScanners. A lazily created logger lives here and is used by ReduceAction to
 * log each change.
 */
package app.barcode.scanner;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class ScannerReducer {
  /**
   * Created on the first getLogger call; every later call returns that same logger.
   */
  private static final Lazy loggerLazy = LazyKt.lazy(ScannerLoggerLoader.INSTANCE);

  public static final Logger getLogger(Logger.Companion companion) {
    return (Logger) loggerLazy.getValue();
  }

  // Adds the scanner unless one with the same id is already listed.
  private static final ScannerStore.ScannerListState applyScan(ScannerStore.ScannerAction.ScanAction action, ScannerStore.ScannerListState state) {
    ScannerStore.ScannerListState result;
    // From an empty list, the scanner becomes the only entry, so no duplicate check is needed.
    if (state instanceof ScannerStore.ScannerListState.EmptyScanners) {
      result = new ScannerStore.ScannerListState.HasBarcodeScanners(CollectionsKt.listOf(action.getScanner()));
    } else {
      if (!(state instanceof ScannerStore.ScannerListState.HasBarcodeScanners)) {
        // Only the two list state kinds are handled; any other subtype throws.
        throw new NoWhenBranchMatchedException();
      }

      ScannerStore.ScannerListState.HasBarcodeScanners currentState = (ScannerStore.ScannerListState.HasBarcodeScanners) state;
      List<ScannerState> scanners = currentState.getScanners();
      boolean noneMatch = true;
      for (ScannerState element : scanners) {
        // Ids are compared with null-safe equality, so two scanners whose ids are both null count
        // as a match.
        if (Intrinsics.areEqual(element.getId(), action.getScanner().getId())) {
          noneMatch = false;
          break;
        }
      }

      // Example: for [A, B], scanning C gives a new list [A, B, C], while scanning another scanner
      // with id B returns the same state, keeping the first scanner registered under that id.
      if (noneMatch) {
        result = new ScannerStore.ScannerListState.HasBarcodeScanners(CollectionsKt.plus(currentState.getScanners(), action.getScanner()));
      } else {
        result = currentState;
      }
    }

    return result;
  }

  // Removes the scanners with the given id; an emptied list becomes EmptyScanners.
  private static final ScannerStore.ScannerListState applyClear(ScannerStore.ScannerAction.ClearScannerAction action, ScannerStore.ScannerListState state) {
    ScannerStore.ScannerListState result;
    // Clearing an empty list returns that list unchanged.
    if (!(state instanceof ScannerStore.ScannerListState.EmptyScanners)) {
      if (!(state instanceof ScannerStore.ScannerListState.HasBarcodeScanners)) {
        throw new NoWhenBranchMatchedException();
      }

      List<ScannerState> scanners = ((ScannerStore.ScannerListState.HasBarcodeScanners) state).getScanners();
      List<ScannerState> remaining = new ArrayList<>();

      for (ScannerState barcodeScanner : scanners) {
        // Every entry with the given id is dropped, not just the first.
        if (!Intrinsics.areEqual(barcodeScanner.getId(), action.getScannerId())) {
          remaining.add(barcodeScanner);
        }
      }

      // Example: clearing A from [A, B] gives HasBarcodeScanners [B], and clearing B from [B]
      // gives the shared EmptyScanners instance.
      if (remaining.isEmpty()) {
        result = ScannerStore.ScannerListState.EmptyScanners.INSTANCE;
      } else {
        result = new ScannerStore.ScannerListState.HasBarcodeScanners(remaining);
      }
    } else {
      result = state;
    }

    return result;
  }

  public static final ScannerStore.ScannerListState reduce(ScannerStore.ScannerAction action, ScannerStore.ScannerListState state) {
    ScannerStore.ScannerListState result;
    // An action that is neither ScanAction nor ClearScannerAction throws
    // NoWhenBranchMatchedException.
    if (action instanceof ScannerStore.ScannerAction.ScanAction) {
      result = applyScan((ScannerStore.ScannerAction.ScanAction) action, state);
    } else {
      if (!(action instanceof ScannerStore.ScannerAction.ClearScannerAction)) {
        throw new NoWhenBranchMatchedException();
      }

      result = applyClear((ScannerStore.ScannerAction.ClearScannerAction) action, state);
    }

    return result;
  }
}
