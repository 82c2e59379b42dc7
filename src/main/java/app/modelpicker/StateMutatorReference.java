/*
 * Adapts ReaderScanner.mutate to a two-argument function for the state store created in
 * ReaderScanner's constructor. Each call receives an old and a new state, casts both to
 * Scanner.ScanState and forwards them to the bound scanner, which performs the side effects.
 */
package app.modelpicker;

public final class StateMutatorReference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function2 {
    public StateMutatorReference(Object receiver) {
        super(2, receiver, ReaderScanner.class, "mutate", "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/readers/pairing/ReaderScanner$State;Lcom/zalsavel/payments/android/readers/pairing/ReaderScanner$State;)V", 0);
    }

    @Override
    public kotlin.Unit invoke(Object scanState, Object scanState2) {
        // A non-ScanState argument fails here with ClassCastException before reaching the scanner.
        mutate((Scanner.ScanState) scanState, (Scanner.ScanState) scanState2);
        return kotlin.Unit.INSTANCE;
    }

    public final void mutate(Scanner.ScanState oldState, Scanner.ScanState newState) {
        ((ReaderScanner) this.receiver).mutate(oldState, newState);
    }
}
