/*
 * Reader component for terminals without a pinpad. It reports the terminal info, supplies a silent
 * presenter and an idle-only mode resolver, and ignores attach. createReader throws
 * AssertionError, so callers must check hasPinpad before asking for a reader.
 */
package app.card.session;

import accessibility.ModeResolver;
import accessibility.PaymentPresenter;
import app.cardreader.Reader;
import app.payment.TransactionsManager;
import app.reader2.ReaderSession2;

public final class UnsupportedReaderComponent implements ReaderComponent {
    private final ModeResolver stateSource;
    private final TerminalInfo controller;
    private final PaymentPresenter scanner;

    public UnsupportedReaderComponent(TerminalInfo terminalInfo) {
        super();
        this.controller = terminalInfo;
        this.scanner = new NoopScanner();
        this.stateSource = new NoopStateSource();
    }

    @Override
    public TerminalInfo getController() {
        return this.controller;
    }

    @Override
    public PaymentPresenter getScanner() {
        return this.scanner;
    }

    @Override
    public Reader createReader() {
        // The factory returns this component only when the pinpad feature is missing, so any
        // reader request here ends in this error.
        throw new AssertionError("Bluepad is not support in this hardware");
    }

    @Override
    public ModeResolver getStateSource() {
        return this.stateSource;
    }

    @Override
    public void attach(ReaderSession2 sessions, TransactionsManager transactionsManager) {
    }
}
