/*
 * Routes one reader state into the signature manager's reducers as an update for its state
 * machine. Done events arm the signature timeout, signed events decide between upload and error,
 * and acknowledgements report a reader cancel. Other reader states return the current state
 * unchanged. Every reducer also returns the state it receives, so this update never changes the
 * state itself; its work is the side effects.
 */
package app.payment;

import app.cardreader.ReaderState;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SignatureEventUpdate extends Lambda<SignatureReaderRegistry.SignatureManager.SignatureState> implements Function1<SignatureReaderRegistry.SignatureManager.SignatureState, SignatureReaderRegistry.SignatureManager.SignatureState> {
    public final ReaderState event;
    public final SignatureReaderRegistry.SignatureManager manager;

    public SignatureEventUpdate(ReaderState event, SignatureReaderRegistry.SignatureManager manager) {
        super(1);
        this.event = event;
        this.manager = manager;
    }

    @Override
    public final SignatureReaderRegistry.SignatureManager.SignatureState invoke(SignatureReaderRegistry.SignatureManager.SignatureState current) {
        ReaderState value = this.event;
        // The checks run in order and the first matching type wins.
        if (value instanceof ReaderEvents.ReaderEventDone) {
            return SignatureReaderRegistry.SignatureManager.reduceTimeoutEvent(this.manager, current, (ReaderEvents.ReaderEventDone) value);
        }
        if (value instanceof ReaderEvents.ReaderEventSigned) {
            return SignatureReaderRegistry.SignatureManager.reduceStatusEvent(this.manager, current, (ReaderEvents.ReaderEventSigned) value);
        }
        if (value instanceof ReaderEvents.ReaderEventAck) {
            return SignatureReaderRegistry.SignatureManager.reduceSessionStart(this.manager, current, (ReaderEvents.ReaderEventAck) value);
        }
        return current;
    }
}
