/*
 * Zero-argument initializer for ScannerReducer's lazy logger; it creates the logger tagged
 * "BarcodeScanner" the first time the reducer's logger is requested.
 */
package app.barcode.scanner;

import logging.Logger;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ScannerLoggerLoader extends Lambda<Logger> implements Function0<Logger> {
  public static final ScannerLoggerLoader INSTANCE = new ScannerLoggerLoader();

  public ScannerLoggerLoader() {
    super(0);
  }

  @Override
  public final Logger invoke() {
    return Logger.Companion.create("BarcodeScanner");
  }
}
