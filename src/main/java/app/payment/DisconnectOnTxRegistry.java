/*
 * Logs a warning when a reader enters one of a set of end states while a transaction phase is
 * being tracked. Readers of model MirivoV1, MirivoV2 or MirivoTouchV1 each get a
 * DisconnectOnTxHandler that follows their states. ReadCommand, PinEntryEvent and
 * ReadRecordCommand set a named phase, and closing, disconnecting, invalid and sleeping states
 * become a label passed to reportDisconnect. If a phase is active at that point, the logger
 * receives an AppInfoException that names the phase and the new state, and the handler goes back
 * to idle. Handlers are keyed by reader tag and removed through onStatus.
 */
package app.payment;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.payment.CardCommand.ReadCommand;
import app.diagnostics.AppInfoException;
import logging.Logger;
import app.state2.ValueListener;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;
import threads.Scheduler;

public final class DisconnectOnTxRegistry implements ReaderCallback {
    private final Map<String, DisconnectOnTxHandler> sessions;
    private final Scheduler scope;

    public static final class DisconnectOnTxHandler {
        /**
         * Holds the current phase: TxIdleState when nothing is tracked, otherwise a TxNamedState
         * with the phase label. It is replaced on each change, never mutated in place.
         */
        private TxMonitorState state;
        private final ValueListener<ReaderState> observer;
        private final StatefulReader reader;
        private final MirivoModel readerType;
        private final Logger logger;
        private final String monitorName;

        public DisconnectOnTxHandler(MirivoModel readerType, StatefulReader reader, Logger logger2) {
            // The checks run in order, so a state that matches several types takes the first
            // branch that fits.
            this.observer = new ValueListener() {
                @Override
                public void onChanged(Object o) {
                    ReaderState readerState = (ReaderState) o;
                    if (readerState instanceof ReadCommand) {
                        DisconnectOnTxHandler.dispatchAuthorizing(DisconnectOnTxHandler.this);
                    } else if (readerState instanceof PinEntryEvent) {
                        DisconnectOnTxHandler.dispatchPinEntrance(DisconnectOnTxHandler.this);
                    } else if (readerState instanceof ReadRecordCommand) {
                        DisconnectOnTxHandler.dispatchValidating(DisconnectOnTxHandler.this);
                    } else {
                        DisconnectOnTxHandler handler;
                        String label;
                        // Each end state maps to a label that differs from some class names:
                        // Closed gives "Sleeping", Connected gives "Disconnected", Disconnecting
                        // gives "Disconnecting", Invalid gives "Invalid" and Sleeping gives
                        // "FallingInSleep".
                        if (readerState instanceof ReaderState.Closed) {
                            handler = DisconnectOnTxHandler.this;
                            label = "Sleeping";
                        } else if (readerState instanceof ReaderState.Connected) {
                            handler = DisconnectOnTxHandler.this;
                            label = "Disconnected";
                        } else if (readerState instanceof ReaderState.Disconnecting) {
                            handler = DisconnectOnTxHandler.this;
                            label = "Disconnecting";
                        } else if (readerState instanceof ReaderState.Invalid) {
                            handler = DisconnectOnTxHandler.this;
                            label = "Invalid";
                        } else {
                            if (!(readerState instanceof ReaderState.Sleeping)) {
                                // Any other state ends the tracked transaction, except this one which is ignored
                                if (!(readerState instanceof ReaderState.Waking)) {
                                    DisconnectOnTxHandler.dispatchReset(DisconnectOnTxHandler.this);
                                }
                                return;
                            }
                            handler = DisconnectOnTxHandler.this;
                            label = "FallingInSleep";
                        }
                        DisconnectOnTxHandler.dispatchDisconnect(handler, label);
                    }
                }
            };
            this.readerType = readerType;
            this.reader = reader;
            this.logger = logger2;
            this.monitorName = "DisconnectOnTx";
            this.state = TxMonitorState.TxIdleState.INSTANCE;
        }

        // Bit 4 of the mask selects the default logger
        public DisconnectOnTxHandler(MirivoModel readerType, StatefulReader reader, Logger logger2, int mask, DefaultConstructorMarker marker) {
            // When the mask has the value-4 bit set, logger2 is discarded and a logger tagged
            // "ReaderTransactionMonitor" is created. The registry passes 4 with a null logger, so
            // this is the path it takes.
            this(readerType, reader, (mask & 4) != 0 ? Logger.Companion.create("ReaderTransactionMonitor") : logger2);
        }

        public static final void dispatchAuthorizing(DisconnectOnTxHandler handler) {
            handler.beginAuthorizing();
        }

        public static final void dispatchDisconnect(DisconnectOnTxHandler handler, String str) {
            handler.reportDisconnect(str);
        }

        public static final void dispatchReset(DisconnectOnTxHandler handler) {
            handler.reset();
        }

        public static final void dispatchPinEntrance(DisconnectOnTxHandler handler) {
            handler.beginPinEntrance();
        }

        public static final void dispatchValidating(DisconnectOnTxHandler handler) {
            handler.beginValidating();
        }

        /**
         * Each phase setter overwrites any earlier phase, so the most recent ReadCommand,
         * PinEntryEvent or ReadRecordCommand decides the label that gets logged.
         */
        private final void beginAuthorizing() {
            this.state = new TxMonitorState.TxNamedState("Authorizing");
        }

        private final void beginPinEntrance() {
            this.state = new TxMonitorState.TxNamedState("PinEntrance");
        }

        private final void beginValidating() {
            this.state = new TxMonitorState.TxNamedState("Validating");
        }

        private final void reset() {
            this.state = TxMonitorState.TxIdleState.INSTANCE;
        }

        /**
         * If the phase is "PinEntrance" and a Disconnecting state arrives, the message is the
         * model's string form in brackets followed by "PinEntrance -> Disconnecting". In idle
         * nothing is logged. The phase resets either way, so consecutive end states log only once.
         */
        private final void reportDisconnect(String str) {
            TxMonitorState monitorState = this.state;
            if (monitorState instanceof TxMonitorState.TxNamedState) {
                Logger logger2 = this.logger;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[");
                stringBuilder.append(this.readerType);
                stringBuilder.append("]");
                stringBuilder.append(((TxMonitorState.TxNamedState)monitorState).getLabel());
                stringBuilder.append(" -> ");
                stringBuilder.append(str);
                logger2.warn("Reader disconnected during tx", new AppInfoException(this.monitorName, stringBuilder.toString()));
            }
            this.state = TxMonitorState.TxIdleState.INSTANCE;
        }

        public final void start(Scheduler scheduler) {
            this.reader.getState().subscribe(this.observer, scheduler);
        }

        public final void stop() {
            this.reader.getState().unsubscribe(this.observer);

        }
    }

    /**
     * The phase value a handler holds is either the TxIdleState singleton or a TxNamedState that
     * carries a label.
     */
    public abstract static class TxMonitorState {
        private TxMonitorState() {
        }

        public TxMonitorState(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class TxIdleState extends TxMonitorState {
            public static final TxIdleState INSTANCE = new TxIdleState();
            private TxIdleState() { super(null); }
        }

        public static final class TxNamedState extends TxMonitorState {
            private final String label;

            public TxNamedState(String str) {
                super(null);
                this.label = str;
            }

            public final String getLabel() {
                return this.label;
            }

        }
    }

    public DisconnectOnTxRegistry(Scheduler scheduler) {
        this.scope = scheduler;
        this.sessions = new LinkedHashMap();
    }

    @Override
    public void onStatus(String tag) {
        DisconnectOnTxRegistry.DisconnectOnTxHandler handler;
        synchronized (this) {
            handler = this.sessions.remove(tag);
        }
        if (handler != null) {
            handler.stop();
        }
    }

    @Override
    public void onCompleted(String tag, MirivoModel mirivoModel, StatefulReader reader) {
        // Only these three models get a handler. Other models are skipped here, and onStatus for
        // their tags finds nothing to stop.
        if (mirivoModel == MirivoModel.MirivoV1 || mirivoModel == MirivoModel.MirivoV2 || mirivoModel == MirivoModel.MirivoTouchV1) {
            DisconnectOnTxRegistry.DisconnectOnTxHandler handler;
            synchronized (this) {
                if (this.sessions.containsKey(tag)) {
                    throw new AssertionError("Reader with tag '" + tag + "' already registered");
                }
                // Passing a null logger with mask 4 goes through the delegating constructor, which
                // creates the default monitor logger.
                handler = new DisconnectOnTxRegistry.DisconnectOnTxHandler(mirivoModel, reader, null, 4, null);
                this.sessions.put(tag, handler);
            }
            handler.start(this.scope);
        }

    }
}
