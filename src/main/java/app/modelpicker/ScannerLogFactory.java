/*
 * Creates the shared "ReaderScanner" logger. ScannerLogHolder calls it lazily on first use, and
 * each scanner then adds its own tag.
 */
package app.modelpicker;

import logging.Logger;

public final class ScannerLogFactory extends kotlin.jvm.internal.Lambda<Logger> implements kotlin.jvm.functions.Function0<Logger> {
    public static final ScannerLogFactory INSTANCE = new ScannerLogFactory();

    public ScannerLogFactory() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        return Logger.Companion.create("ReaderScanner");
    }
}
