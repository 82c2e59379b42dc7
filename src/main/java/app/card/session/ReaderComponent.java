/*
 * Picks the reader stack for the device. The factory asks the terminal info whether a pinpad is
 * present. With one, it initializes the SDK, builds the accessibility controller and, from it, the
 * supported modes, mode resolver, payment presenter and scanner listener. It then assembles the
 * pinpad component. Without one, it returns a component whose parts do nothing and whose
 * createReader throws.
 */
package app.card.session;

import accessibility.ModeResolver;
import accessibility.PaymentPresenter;
import accessibility.SupportedModes;
import android.content.Context;
import analytics.EventTracker;
import app.barcode.scanner.ScannerListener;
import app.barcode.scanner.ScannerStore;
import app.cardreader.Reader;
import app.payment.TransactionsManager;
import app.reader2.ReaderSession2;
import bluepad.BluepadSdk;
import platform.ClockFactory;
import threads.Scheduler;

public interface ReaderComponent {
    public static final Factory FACTORY = Factory.INSTANCE;

    final class Factory {
        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public final ReaderComponent create(final Context context, EventTracker eventTracker, ScannerStore scannerStore, Scheduler scheduler) {
            ReaderComponent readerComponent;
            final TerminalInfo controller = TerminalInfo.FACTORY.create(context);
            if (controller.hasPinpad()) {
                // Must come before getInstance on the next line, which reads the initialized SDK.
                BluepadSdk.init(context);

                AccessibilityControllerImpl accessibility = new AccessibilityControllerImpl(BluepadSdk.getInstance(), context, ExclusionRectSource.FACTORY.create(context), ClockFactory.INSTANCE.getClock());

                // Modes and configs are passed as function references, so the lists are read from
                // the controller when they are needed, not at construction.
                SupportedModes supportedModes = SupportedModes.FACTORY.create(context, new AvailableModesRef(accessibility));
                ModeResolver modeResolver = ModeResolver.FACTORY.create(supportedModes, new AvailableConfigsRef(accessibility));
                PaymentPresenter scanner = PaymentPresenter.FACTORY.create(context, accessibility, scheduler);
                ScannerListener scannerListener = ScannerListener.INSTANCE.create(controller.getLabel(), eventTracker);
                readerComponent = new BluepadReaderComponent(controller, scanner, modeResolver, accessibility, scannerStore, scannerListener, scheduler);
            } else {
                readerComponent = new UnsupportedReaderComponent(controller);
            }
            return readerComponent;
        }
    }

    TerminalInfo getController();

    PaymentPresenter getScanner();

    Reader createReader();

    ModeResolver getStateSource();

    void attach(ReaderSession2 readerSession2, TransactionsManager transactionsManager);
}
