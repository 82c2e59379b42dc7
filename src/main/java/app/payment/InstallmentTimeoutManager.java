/*
 * Watches each registered reader's state and turns it into installment prompts, replies or
 * timeouts. onCompleted creates one task per tag, stores it in an insertion-ordered map under the
 * manager's lock, and starts its observation outside the lock; onStatus removes and stops it. Each
 * task reacts to reader states on the shared scheduler: an event group leads to offering options,
 * a session source to a reply built from the transaction, an event sink to a delayed timeout, and
 * a reset or application-select state to cancelling that timeout. All delayed work is keyed by the
 * task's prefixed tag, so cancelling by that tag drops the pending timeout.
 */
package app.payment;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.state2.ValueListener;
import app.tipping.PaymentConfig;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import threads.Scheduler;

public final class InstallmentTimeoutManager implements ReaderCallback {
    /**
     * Tasks keyed by the reader's tag; every access shown holds synchronized(this).
     */
    private final Map<String, InstallmentTimeoutManager.InstallmentTimeoutTask> readers;
    private final Scheduler scope;
    private final Translator transactionLogger;

    @Override
    public void onStatus(String tag) {
        InstallmentTimeoutManager.InstallmentTimeoutTask task;
        // Only the map removal is locked; stopping happens after release, and an unknown tag does
        // nothing.
        synchronized (this) {
            task = this.readers.remove(tag);
        }

        if (task != null) {
            task.stopObserving();
        }

    }

    @Override
    public void onCompleted(String tag, MirivoModel result, StatefulReader callback) {
        InstallmentTimeoutManager.InstallmentTimeoutTask task;
        synchronized (this) {
            // A tag may be registered only once until onStatus removes it; a repeat throws
            // AssertionError before any task is built.
            if (this.readers.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }

            task = new InstallmentTimeoutManager.InstallmentTimeoutTask(tag, callback, this.scope, this.transactionLogger);
            this.readers.put(tag, task);
        }

        // Observation begins only after the task is in the map, so a following onStatus for the
        // same tag can find and stop it.
        task.startObserving();
    }

    public InstallmentTimeoutManager(Translator transactionLogger, Scheduler scope) {
        super();

        this.transactionLogger = transactionLogger;
        this.scope = scope;
        this.readers = new LinkedHashMap<>();
    }



    public static final class InstallmentTimeoutTask {
        private final Scheduler scope;
        private final Translator logger;
        private final String tag;
        private final ValueListener<ReaderState> observer;
        private final StatefulReader callback;

        /**
         * Chooses options from the result's config presets, the enabled flag, and the result's
         * limit and offline flag. If there is at most one preset value and the flag is off, no
         * prompt is shown. Otherwise options are built; if there are any, they are sent with a
         * translated prompt text, and if not, the plain result is replied.
         */
        private final void offerInstallments(ReaderEventGroup state) {
            PaymentConfig.TippingPresets tipping = state.getResult().getPaymentConfig().getPresets();
            boolean isTippingEnabled = state.getResult().getPaymentConfig().isEnabled();
            ReaderMessage message;
            // Example: presets with values {1} and the flag off give a direct reply without
            // options.
            if ((tipping == null || tipping.getValues().length <= 1) && !isTippingEnabled) {
                this.callback.dispatch(new ReaderMessage.ReaderReply(state.getResult()));
            } else {
                List<InstallmentOption> options = null;
                if (tipping == null) {
                    // No presets but the flag on gives a fixed one-payment credit and debit pair.
                    options = kotlin.collections.CollectionsKt.listOf(new InstallmentOption[]{new InstallmentOption(ApplicationKey.Credit, 1), new InstallmentOption(ApplicationKey.Debit, 1)});
                } else if (state.getResult().getLimit() >= tipping.getVersion() && state.getResult().isOffline()) {
                    int[] values = tipping.getValues();
                    if (isTippingEnabled) {
                        Collection<InstallmentOption> creditOptions = new ArrayList<>(values.length);

                        // Example: values {3, 6, 12} with the flag on give Credit 3, Credit 6 and
                        // Credit 12, with Debit 1 appended last.
                        for (int value : values) {
                            creditOptions.add(new InstallmentOption(ApplicationKey.Credit, value));
                        }

                        options = kotlin.collections.CollectionsKt.plus(creditOptions, new InstallmentOption(ApplicationKey.Debit, 1));
                    } else {
                        ArrayList<InstallmentOption> anyOptions = new ArrayList<>(values.length);

                        for (int value : values) {
                            // With the flag off, each preset value becomes an option of key Any,
                            // with no debit entry.
                            anyOptions.add(new InstallmentOption(ApplicationKey.Any, value));
                        }

                        options = anyOptions;
                    }
                } else if (isTippingEnabled) {
                    options = kotlin.collections.CollectionsKt.listOf(new InstallmentOption[]{new InstallmentOption(ApplicationKey.Credit, 1), new InstallmentOption(ApplicationKey.Debit, 1)});
                }

                // Reached when presets exist, the value-based branch was not taken and the flag is
                // off.
                if (options == null) {
                    message = new ReaderMessage.ReaderReply(state.getResult());
                } else {
                    String text = this.logger.getString(Translator.TranslationScope.Account, MessageKeys.INSTALLMENT_OPTIONS);

                    // The options travel in a ReaderError carrying the result's uuid and the
                    // prompt text.
                    message = new ReaderMessage.ReaderError(state.getResult().getUuid(), options, text);
                }

                this.callback.dispatch(message);
            }

        }

        /**
         * Cancels any pending timeout first, then replies with the result converted to a
         * transaction using the state's session config.
         */
        private final void abortDeclined(ReaderSessionSource state) {
            this.scope.cancel(this.tag);
            PaymentTransaction result = state.getResult().toTransaction(state.getSessionConfig());

            this.callback.dispatch(new ReaderMessage.ReaderReply(result));
        }

        private final void finish() {
            // Drops a pending timeout for this task; nothing is dispatched.
            this.scope.cancel(this.tag);
        }

        // Reports an installments timeout if no choice is made within five minutes.
        private final void scheduleTimeout(final ReaderEventSink state) {
            // Posting under the task's tag lets finish, abortDeclined and stopObserving cancel it.
            this.scope.postDelayed(this.tag, 5L, TimeUnit.MINUTES, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // Runs on the scheduler after the delay and sends a SendRequest keyed by the
                    // result's uuid.
                    callback.dispatch(new ReaderMessage.SendRequest(state.getResult().getUuid(),
                            new PaymentError.InstallmentsTimeout(logger)));
                    return Unit.INSTANCE;
                }
            });
        }

        public final void startObserving() {
            // Listener callbacks are delivered through the task's scheduler.
            this.callback.getState().subscribe(this.observer, this.scope);
        }

        public final void stopObserving() {
            // Both steps are needed: removing the listener alone would leave an already posted
            // timeout to fire later.
            this.callback.getState().removeObserver(this.observer);
            this.scope.cancel(this.tag);
        }

        public InstallmentTimeoutTask(String tag, StatefulReader callback, Scheduler scope, Translator logger) {
            super();

            this.callback = callback;
            this.scope = scope;
            this.logger = logger;
            // Prefixing gives each task a scheduler key derived from the reader tag; for example,
            // tag A becomes installment_timeout_task_tag_A.
            this.tag = "installment_timeout_task_tag_" + tag;
            this.observer = new ValueListener<ReaderState>() {
                @Override
                public void onChanged(ReaderState state) {
                    // Checks run in order and the first match wins; any other state is ignored.
                    if (state instanceof ReaderEventGroup) {
                        offerInstallments((ReaderEventGroup) state);
                    } else if (state instanceof ReaderSessionSource) {
                        abortDeclined((ReaderSessionSource) state);
                    } else if (state instanceof ReaderEventSink) {
                        scheduleTimeout((ReaderEventSink) state);
                    } else if (state instanceof ReaderStates.Reset || state instanceof ReaderStates.ApplicationSelectCommand) {
                        finish();
                    }

                }
            };
        }


    }
}
