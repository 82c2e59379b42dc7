/*
 * Runs a gratuity step for each registered card reader. onCompleted creates a GratuityManager per
 * tag and subscribes it to that reader's state, and onStatus removes and unsubscribes it. The
 * manager's listener sorts each incoming reader state into a handler. Every handler answers by
 * dispatching a GratuityEvent back into the same reader store, so the store drives the flow and
 * the manager only reacts. Capture on the reader is delayed by three seconds through the shared
 * Scheduler under a per-tag key, and that timer is cancelled on Finished or on unsubscribe.
 */
package app.payment;

import app.cardreader.ParameterValue;
import app.cardreader.CardReaderInfo;
import app.cardreader.Command;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.SerializableRecord;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import reader.config.ReaderConfig;
import app.tipping.PaymentConfig;
import app.state2.ValueListener;
import gratuity.Gratuity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import threads.Scheduler;
import payment.GratuityProvided;

public final class GratuityReaderRegistry implements ReaderCallback {
    private final PaymentProcessor gratuitySettings;
    private final Translator resourceProvider;
    private final Scheduler timer;
    /**
     * Managers keyed by reader tag, guarded by synchronized(this) and kept in insertion order.
     */
    private final Map<String, GratuityManager> readers;

    public GratuityReaderRegistry(PaymentProcessor gratuitySettings, Translator resourceProvider, Scheduler timer) {
        this.gratuitySettings = gratuitySettings;
        this.resourceProvider = resourceProvider;
        this.timer = timer;
        this.readers = new LinkedHashMap();
    }

    @Override
    public void onStatus(String id) {
        GratuityManager toUnsubscribe;
        // Only the map removal runs under the lock; unsubscribe happens after release, and an
        // unknown tag is ignored.
        synchronized (this) {
            toUnsubscribe = this.readers.remove(id);
        }
        if (toUnsubscribe != null) {
            toUnsubscribe.unsubscribe();
        }
    }

    @Override
    public void onCompleted(String orderId, MirivoModel model, StatefulReader store) {
        GratuityManager manager;
        synchronized (this) {
            // Registering a tag twice throws AssertionError before any manager is built, so the
            // first manager stays in place; subscribe runs outside the lock once the map holds the
            // new entry.
            if (this.readers.containsKey(orderId)) {
                throw new AssertionError("Reader with tag '" + orderId + "' already registered");
            }
            manager = new GratuityManager(orderId, store, this.gratuitySettings, this.timer, this.resourceProvider);
            this.readers.put(orderId, manager);
        }
        manager.subscribe();
    }

    public static final class GratuityManager {
        /**
         * Built as GRATUITY_MANAGER_ plus the tag, so one reader's delayed capture can be
         * cancelled without touching other readers' timers.
         */
        private final String timerKey;
        private final StatefulReader store;
        private final PaymentProcessor settings;
        private final Scheduler timer;
        private final Translator resources;
        private final ValueListener<ReaderState> stateListener;

        public GratuityManager(String tag, StatefulReader store, PaymentProcessor settings, Scheduler timer, Translator resources) {
            this.store = store;
            this.settings = settings;
            this.timer = timer;
            this.resources = resources;
            StringBuilder sb = new StringBuilder();
            sb.append("GRATUITY_MANAGER_");
            sb.append(tag);
            this.timerKey = sb.toString();
            this.stateListener = new ValueListener() {
                @Override
                public void onChanged(Object value) {
                    ReaderState it = (ReaderState) value;
                    // The instanceof checks run in order and the first match wins; states matching
                    // none of these types are ignored.
                    if (it instanceof PaymentState.Transaction) {
                        GratuityManager.this.handleTransaction((PaymentState.Transaction) it);
                    } else if (it instanceof GratuityProvided) {
                        GratuityManager.this.handleFailure((GratuityProvided) it);
                    } else if (it instanceof ReaderTerminalEvent) {
                        GratuityManager.this.handleStatusCheck((ReaderTerminalEvent) it);
                    } else if (it instanceof TransactionEvent3) {
                        GratuityManager.this.handleDelayedCheck((TransactionEvent3) it);
                    } else if (it instanceof ReaderEventMarker) {
                        GratuityManager.this.handleStart((ReaderEventMarker) it);
                    } else if (it instanceof PaymentState.Finished) {
                        GratuityManager.this.cancelTimer();
                    }
                }
            };
        }

        /**
         * A reader event marker cancels the gratuity. The reason is GratuityCanceledByReader only
         * when the tip is still pending and the reader's gratuity capability is enabled; otherwise
         * it is CanceledByUser.
         */
        private final void handleStart(ReaderEventMarker readerEvent) {
            GratuityEvent.CancelGratuity cancelGratuity;
            if ((readerEvent.getTransaction().getTip() instanceof TransactionOutcome.PendingOutcome) && readerEvent.getReader().getCapabilities().isEnabled()) {
                cancelGratuity = new GratuityEvent.CancelGratuity(readerEvent.getTransaction().getRequestId(), new PaymentError.GratuityCanceledByReader(this.resources));
            } else {
                cancelGratuity = new GratuityEvent.CancelGratuity(readerEvent.getTransaction().getRequestId(), new PaymentError.CanceledByUser(this.resources));
            }
            this.store.dispatch(cancelGratuity);
        }

        /**
         * Timeout and GeneralError end in GratuityFailed. Canceled sets a zero tip for an Extra
         * request, fails a Total request, and dispatches nothing for other gratuity types. Any
         * other status sends the transaction and its timeout to PaymentProcessor.process and
         * dispatches the event that buildResultCommand makes from the result.
         */
        private final void handleFailure(GratuityProvided failureEvent) {
            if (failureEvent.getStatus() == GratuityStatus.Timeout) {
                this.store.dispatch(new GratuityEvent.GratuityFailed(failureEvent.getTransaction().getRequestId(), new PaymentError.GratuityTimeout(this.resources)));
            } else if (failureEvent.getStatus() == GratuityStatus.GeneralError) {
                this.store.dispatch(new GratuityEvent.GratuityFailed(failureEvent.getTransaction().getRequestId(), new PaymentError.GratuityError(this.resources)));
            } else if (failureEvent.getStatus() == GratuityStatus.Canceled) {
                Gratuity gratuity = failureEvent.getGratuity();
                if (gratuity instanceof Gratuity.Extra) {
                    // withTip keeps the current amount and records a zero AmountOutcome, so the
                    // payment goes on without a tip.
                    this.store.dispatch(new GratuityEvent.SetGratuityValue(failureEvent.getTransaction().withTip(failureEvent.getTransaction().getAmount(), new TransactionOutcome.AmountOutcome(0L))));
                } else if (gratuity instanceof Gratuity.Total) {
                    this.store.dispatch(new GratuityEvent.GratuityFailed(failureEvent.getTransaction().getRequestId(), new PaymentError.GratuityCanceledByReader(this.resources)));
                }
            } else {
                PaymentProcessor.ProcessResult result = this.settings.process(failureEvent.getTransaction(), failureEvent.getTimeoutMillis());
                this.store.dispatch(buildResultCommand(result, failureEvent.getGratuity(), this.resources));
            }
        }

        /**
         * Always settles on a zero tip with the amount unchanged.
         */
        private final void handleStatusCheck(ReaderTerminalEvent readerEvent) {
            this.store.dispatch(new GratuityEvent.SetGratuityValue(readerEvent.getTransaction().withTip(readerEvent.getTransaction().getAmount(), new TransactionOutcome.AmountOutcome(0L))));
        }

        private final void handleDelayedCheck(TransactionEvent3 readerEvent) {
            // Cancelling first means only the latest event's capture runs: a second event within
            // three seconds restarts the delay with that event's data.
            this.timer.cancel(this.timerKey);
            this.timer.postDelayed(this.timerKey, 3L, TimeUnit.SECONDS, new CaptureAction(this, readerEvent));
        }

        private final void cancelTimer() {
            this.timer.cancel(this.timerKey);
        }

        /**
         * A transaction whose tip is no longer pending passes through unchanged. With a pending
         * tip, an enabled reader capability plus a gratuity config requests the tip in the app.
         * Otherwise, a reader with the signed capability goes to handleCapture, and one without it
         * passes the transaction through unchanged.
         */
        private final void handleTransaction(PaymentState.Transaction readerEvent) {
            if (!(readerEvent.getTransaction().getTip() instanceof TransactionOutcome.PendingOutcome)) {
                this.store.dispatch(new GratuityEvent.SetGratuityValue(readerEvent.getTransaction()));
                return;
            }
            PaymentConfig request = readerEvent.getTransaction().getCardProfile();
            PaymentConfig.GratuityConfig gratuityConfig = request.getGratuity();
            if (!readerEvent.getReader().getCapabilities().isEnabled() || gratuityConfig == null) {
                if (!readerEvent.getReader().getCapabilities().isSigned()) {
                    this.store.dispatch(new GratuityEvent.SetGratuityValue(readerEvent.getTransaction()));
                    return;
                }
                CardReaderInfo reader = readerEvent.getReader();
                ReaderConfig config = readerEvent.getReaderConfig();
                handleCapture(reader, config, readerEvent.getTransaction());
                return;
            }
            this.store.dispatch(new GratuityEvent.RequestInAppGratuity(readerEvent.getTransaction(), gratuityConfig.getType(), gratuityConfig.getAmount(), gratuityConfig.isRequired()));
        }

        /**
         * Without a gratuity config the tip is set to zero. Otherwise the reader's software
         * version code must be at least the code parsed from the config label: label 1.4 gives
         * 104, so a reader at 103 gets OutdatedSoftware. The reader config must then hold a
         * non-empty CAPTURE_GRATUITY record. Its first entry's command builder is given a 180
         * TIMEOUT and the transaction amount, and is sent inside RequestGratuity.
         */
        private final void handleCapture(CardReaderInfo reader, ReaderConfig config, PaymentTransaction transaction) {
            GratuityEvent event;
            PaymentConfig.GratuityConfig gratuityConfig = transaction.getCardProfile().getGratuity();
            if (gratuityConfig == null) {
                event = new GratuityEvent.SetGratuityValue(transaction.withTip(transaction.getAmount(), new TransactionOutcome.AmountOutcome(0L)));
            }
            else {
                if (reader.getSoftware().getSoftwareVersionCode() < parseVersionCode(gratuityConfig.getLabel())) {
                    event = new GratuityEvent.GratuityFailed(transaction.getRequestId(), new PaymentError.OutdatedSoftware(this.resources));
                }
                else {
                    SerializableRecord entry = config.getAll().get("CAPTURE_GRATUITY");
                    if (entry == null || entry.getEntries().isEmpty()) {
                        event = new GratuityEvent.GratuityFailed(transaction.getRequestId(), new PaymentError.NoCaptureGratuityCommand(this.resources));
                    }
                    else {
                        Command.CommandBuilder builder = entry.getEntries().get(0).builder();
                        builder.withIntParameter("TIMEOUT", 180);
                        builder.withParameter("AMOUNT", ParameterValue.FACTORY.of(transaction.getAmount()));
                        event = new GratuityEvent.RequestGratuity(transaction, gratuityConfig.getType(), gratuityConfig.getAmount(), gratuityConfig.isRequired(), builder);
                    }
                }
            }
            this.store.dispatch(event);
        }

        /**
         * Chosen and automatic options both become SetGratuityValue with the selection. Limited
         * shows an error whose DeviceInfoFromDevice carries the limit. Capped shows one whose
         * DeviceInfoByResource carries the cap plus the next transaction's amount (cap 500 on
         * amount 2000 gives 2500), with the message key picked by Total or Extra. Unchanged fails
         * with GratuityError, and any other result type throws NoWhenBranchMatchedException.
         */
        private final GratuityEvent buildResultCommand(PaymentProcessor.ProcessResult result, Gratuity gratuity, Translator translator) {
            GratuityEvent gratuityResult;
            if (result instanceof PaymentProcessor.ProcessResult.ChosenOption) {
                gratuityResult = new GratuityEvent.SetGratuityValue(((PaymentProcessor.ProcessResult.ChosenOption) result).getSelection());
            } else if (result instanceof PaymentProcessor.ProcessResult.AutoOption) {
                gratuityResult = new GratuityEvent.SetGratuityValue(((PaymentProcessor.ProcessResult.AutoOption) result).getSelection());
            } else {
                int resourceId = 0;
                if (result instanceof PaymentProcessor.ProcessResult.Limited) {
                    String accountName = translator.getString(Translator.TranslationScope.Account, MessageKeys.deviceTitle);
                    gratuityResult = new GratuityEvent.ShowErrorMessage(result.getNext().getRequestId(), accountName, new DeviceInfo.DeviceInfoFromDevice(translator, ((PaymentProcessor.ProcessResult.Limited) result).getLimit()));
                } else if (result instanceof PaymentProcessor.ProcessResult.Capped) {
                    String amountName = translator.getString(Translator.TranslationScope.Account, MessageKeys.amountTitle);
                    // A Capped result whose gratuity is neither Total nor Extra throws
                    // AssertionError instead of showing a message.
                    if (gratuity instanceof Gratuity.Total) {
                        resourceId = MessageKeys.totalMessage;
                    } else if (gratuity instanceof Gratuity.Extra) {
                        resourceId = MessageKeys.extraMessage;
                    } else {
                        throw new AssertionError("Gratuity request type expected");
                    }
                    gratuityResult = new GratuityEvent.ShowErrorMessage(result.getNext().getRequestId(), amountName, new DeviceInfo.DeviceInfoByResource(translator, resourceId, ((PaymentProcessor.ProcessResult.Capped) result).getCap() + result.getNext().getAmount()));
                } else if (result instanceof PaymentProcessor.ProcessResult.Unchanged) {
                    gratuityResult = new GratuityEvent.GratuityFailed(result.getNext().getRequestId(), new PaymentError.GratuityError(translator));
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            }
            return gratuityResult;
        }

        // Each dot-separated part takes two decimal digits, so "1.2.3" becomes 10203.
        private final int parseVersionCode(String addon) {
            // Each part goes through Integer.parseInt, so an empty label or any non-numeric part
            // throws NumberFormatException out of handleCapture.
            Iterable<String> parts = StringsKt.split(addon, new char[]{'.'}, false, 0);
            List<Integer> numbers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
            for (String part : parts) {
                numbers.add(Integer.parseInt(part));
            }
            int versionCode = 0;
            for (Integer number : numbers) {
                versionCode = versionCode * 100 + number.intValue();
            }
            return versionCode;
        }

        public final void subscribe() {
            // Listener callbacks are delivered through the same Scheduler that runs the capture
            // timer.
            this.store.getState().subscribe(this.stateListener, this.timer);
        }

        public final void unsubscribe() {
            // Cancelling the timer as well keeps a capture posted before removal from firing
            // afterwards.
            this.store.getState().unsubscribe(this.stateListener);
            cancelTimer();
        }

        /**
         * Posted by handleDelayedCheck; when the delay ends it runs handleCapture with the reader,
         * config and transaction taken from the triggering event.
         */
        public static final class CaptureAction extends Lambda<Unit> implements Function0<Unit> {
            private final TransactionEvent3 readerEvent;
            final GratuityManager manager;

            CaptureAction(GratuityManager manager, TransactionEvent3 readerEvent) {
                super(0);
                this.manager = manager;
                this.readerEvent = readerEvent;
            }

            @Override
            public Unit invoke() {
                capture();
                return Unit.INSTANCE;
            }

            public final void capture() {
                this.manager.handleCapture(this.readerEvent.getReader(), this.readerEvent.getConfig(), this.readerEvent.getTransaction());
            }
        }
    }
}
