package app.barcode.scanner;

import app.common.Logger;

import rb.a_2;

import sb.p_2;

/**
 * Creates the "BarcodeScanner" logger the first time ScannerReducer.getLogger is called.
 */
public final class ScannerLoggerLoader extends p_2<Logger> implements a_2<Logger> {
  public static final ScannerLoggerLoader INSTANCE = new ScannerLoggerLoader();

  public ScannerLoggerLoader() {
    super(0);
  }

  @Override
  public final Logger a() {
    return Logger.Companion.create("BarcodeScanner");
  }
}
