/*
 * Android ViewModel that drives one QR payment screen through a LiveData PaymentState, starting at
 * Initial. start() opens a reader session, and its callbacks turn reader and checkout-flow updates
 * into posted states. Back, dismiss and link-tap handlers read the current state and post the next
 * one, cancelling the live CheckoutFlow when there is one. Subclasses supply their collaborators
 * through abstract getters, such as the transaction router, logger factory, transaction id and
 * settings. onCleared moves to Invalid, closes the reader session and releases the cached bitmap.
 */
package app.checkout2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.apm.events.InfoScreenListener;
import app.apm.events.PaymentView;
import app.qrc.transaction.CheckoutFlow;
import app.qrc.transaction.PaymentError;
import app.qrc.transaction.PaymentInfo;
import app.qrc.transaction.Transaction;

import activation.LinkType;
import activation.LinkUrlProvider;

import settings.PaymentSettings;
import reader.BaseReaderSession;
import logging.Logger;
import payment.Order;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.UUID;

public abstract class PaymentViewModel extends ViewModel {

    /**
     * Null until start() runs; onCleared closes it only if it is set.
     */
    private ReaderCallbacks readerFlow;

    /**
     * Built on first use and tagged with this instance's hash code, so log lines from different
     * view models can be told apart.
     */
    private final Lazy loggerHolder = LazyKt.lazy(new LoggerProvider());

    /**
     * Starts at Initial; start() acts only from that value, so a repeated call is ignored.
     */
    private final MutableLiveData<PaymentState> state = new MutableLiveData<PaymentState>(PaymentState.Initial.INSTANCE);

    @Override
    public void onCleared() {
        super.onCleared();
        getLogger().debug(Intrinsics.stringPlus("onCleared State: ", this.state.getValue()));
        // postValue delivers Invalid asynchronously on the main thread rather than immediately.
        this.state.postValue(PaymentState.Invalid.INSTANCE);
        ReaderCallbacks flow = this.readerFlow;
        if (flow != null) {
            flow.close();
        }
        getBitmapCache().releaseBitmap();
    }

    public abstract Logger getLoggerFactory();

    public abstract Order getEventLogger();

    public abstract LinkUrlProvider getHelpLinks();

    public abstract Transaction getTransactionRouter();

    public abstract InfoScreenListener getFeedback();

    public abstract CachedBitmapProvider getBitmapCache();

    public abstract String getSessionTag();

    public final MutableLiveData<PaymentState> getState() {
        return this.state;
    }

    public abstract PaymentSettings getPaymentSettings();

    public abstract PaymentView getCacheStats();

    public abstract UUID getTransactionId();

    /**
     * Maps the current state to the state that follows a back-press. Failed becomes reversible,
     * and Initial or Starting becomes Invalid. InProgress and Scanned become a non-reversible
     * Failed with CancelledByMerchant, and their flow is told to cancel. Authorizing, Completed,
     * Invalid and null are left unchanged.
     */
    public final void onBackPressed() {
        PaymentState current = this.state.getValue();
        getLogger().debug(Intrinsics.stringPlus("onBackPressed State: ", current));
        if (current instanceof PaymentState.Failed) {
            MutableLiveData<PaymentState> liveState = this.state;
            PaymentState.Failed failed = (PaymentState.Failed) current;
            liveState.postValue(new PaymentState.Failed(true, failed.getTransaction(), failed.getFailure()));
        } else if ((current instanceof PaymentState.Initial) || (current instanceof PaymentState.Starting)) {
            this.state.postValue(PaymentState.Invalid.INSTANCE);
        } else if (current instanceof PaymentState.InProgress) {
            MutableLiveData<PaymentState> liveState = this.state;
            PaymentState.InProgress inProgress = (PaymentState.InProgress) current;
            // The Failed state is posted before the cancel is dispatched; any later
            // onTransactionUpdate from the flow posts over it.
            liveState.postValue(new PaymentState.Failed(false, inProgress.getTransaction(), PaymentError.CancelledByMerchant.INSTANCE));
            inProgress.getOperation().dispatch(CheckoutFlow.CheckoutAction.CancelAction.INSTANCE);
        } else if (current instanceof PaymentState.Scanned) {
            MutableLiveData<PaymentState> liveState = this.state;
            PaymentState.Scanned scanned = (PaymentState.Scanned) current;
            liveState.postValue(new PaymentState.Failed(false, scanned.getTransaction(), PaymentError.CancelledByMerchant.INSTANCE));
            scanned.getOperation().dispatch(CheckoutFlow.CheckoutAction.CancelAction.INSTANCE);
        }
    }

    /**
     * Returns the cached bitmap or null, and reports the outcome to getCacheStats() with a
     * different call for each case.
     */
    public final Bitmap loadBitmap(String merchantImage, int imageSizePx) {
        Bitmap bitmap = getBitmapCache().loadImage(merchantImage, imageSizePx);
        PaymentView cacheStats = getCacheStats();
        if (bitmap != null) {
            cacheStats.showSessionExpired();
        } else {
            cacheStats.showSellerDataError();
        }
        return bitmap;
    }

    /**
     * Unlike onBackPressed, this acts only on Failed; every other state is left as it is.
     */
    public final void dismiss() {
        PaymentState current = this.state.getValue();
        getLogger().debug(Intrinsics.stringPlus("dismiss State: ", current));
        if (current instanceof PaymentState.Failed) {
            MutableLiveData<PaymentState> liveState = this.state;
            PaymentState.Failed failed = (PaymentState.Failed) current;
            liveState.postValue(new PaymentState.Failed(true, failed.getTransaction(), failed.getFailure()));
        }
    }

    public final void clearCacheStats() {
        getCacheStats().showRetry();
    }

    public final void resetCacheStats() {
        getCacheStats().hideProgress();
    }

    /**
     * Returns null, without sending any feedback, when getHelpLinks has no URL for the type.
     * Otherwise it reports the tap by the enum ordinal: 0 read-more, 1 payment terms, 2 general
     * terms, 3 privacy policy, and nothing for higher values. It then returns an ACTION_VIEW
     * intent for the URL.
     */
    public final Intent createLinkIntent(LinkType linkType) {
        String link = (String) getHelpLinks().getLinkUrls().get(linkType);
        if (link == null) {
            return null;
        }
        int ordinal = linkType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                getFeedback().onPaymentTermsClicked();
            } else if (ordinal == 2) {
                getFeedback().onGeneralTermsClicked();
            } else if (ordinal == 3) {
                getFeedback().onPrivacyPolicyClicked();
            }
        } else {
            getFeedback().onReadMoreClicked();
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(link));
        return intent;
    }

    /**
     * Reads and clears the pending-cancel flag in one call: it returns true once, then false until
     * the flag is set again.
     */
    public final boolean consumeCancelFlag() {
        boolean result = getPaymentSettings().isCancelPending();
        if (result) {
            getPaymentSettings().setCancelPending(false);
        }
        return result;
    }

    /**
     * setValue is used here instead of postValue, so Starting is visible at once to the log line
     * below and to any repeated call.
     */
    public final void start() {
        if (!(this.state.getValue() instanceof PaymentState.Initial)) {
            return;
        }
        this.state.setValue(PaymentState.Starting.INSTANCE);
        getLogger().debug(Intrinsics.stringPlus("start State: ", this.state.getValue()));
        // The session is stored before open() is called, so onCleared can close it.
        ReaderCallbacks flow = new ReaderCallbacks();
        this.readerFlow = flow;
        flow.open();
    }

    /**
     * Inner class, so it can read the view model's getters and state directly; it is built with
     * the transaction router and the logger factory.
     */
    public final class ReaderCallbacks extends BaseReaderSession {
        public ReaderCallbacks() {
            super(PaymentViewModel.this.getTransactionRouter(), PaymentViewModel.this.getLoggerFactory());
        }

        @Override
        public void onReaderRequest(Transaction socket, Transaction.State node) {
            if (node instanceof Transaction.State.Ready) {
                socket.handle(new Transaction.Action.ScheduleAction(PaymentViewModel.this.getTransactionId(), PaymentViewModel.this.getEventLogger(), PaymentViewModel.this.getSessionTag()));
                return;
            }
            if (node instanceof Transaction.State.Busy) {
                CheckoutFlow transaction = ((Transaction.State.Busy) node).getTransaction();
                if (Intrinsics.areEqual(transaction.getInfo().getId(), PaymentViewModel.this.getTransactionId())) {
                    processTransaction(transaction);
                    return;
                }
            }
            PaymentViewModel.this.getState().postValue(PaymentState.Invalid.INSTANCE);
        }

        @Override
        public void onTransactionUpdate(CheckoutFlow flow, CheckoutFlow.CheckoutState node) {
            PaymentInfo state = flow.getInfo();
            if (node instanceof CheckoutFlow.CheckoutState.CompletedState) {
                PaymentViewModel.this.getState().postValue(new PaymentState.Completed(state, ((CheckoutFlow.CheckoutState.CompletedState) node).getResult()));
            } else if (node instanceof CheckoutFlow.CheckoutState.FailedState) {
                PaymentViewModel.this.getState().postValue(new PaymentState.Failed(false, state, ((CheckoutFlow.CheckoutState.FailedState) node).getError()));
            } else if (node instanceof CheckoutFlow.CheckoutState.QrCodePayloadState) {
                // The QR payload string is stored in the field that InProgress exposes as
                // getReaderId().
                PaymentViewModel.this.getState().postValue(new PaymentState.InProgress(((CheckoutFlow.CheckoutState.QrCodePayloadState) node).getPayload(), state, flow));
            } else if (node instanceof CheckoutFlow.CheckoutState.ScannedState) {
                PaymentViewModel.this.getState().postValue(new PaymentState.Scanned(state, flow));
            } else if (node instanceof CheckoutFlow.CheckoutState.AuthorizingState) {
                PaymentViewModel.this.getState().postValue(new PaymentState.Authorizing(state, flow));
            }
        }
    }

    /**
     * Lazy initializer for the logger; it runs on the first getLogger() call.
     */
    private final class LoggerProvider extends Lambda<Logger> implements Function0<Logger> {
        public LoggerProvider() {
            super(0);
        }

        @Override
        public final Logger invoke() {
            return PaymentViewModel.this.getLoggerFactory().withTag(Intrinsics.stringPlus("QrcPaymentViewModel-", Integer.valueOf(PaymentViewModel.this.hashCode())));
        }
    }

    private final Logger getLogger() {
        return (Logger) this.loggerHolder.getValue();
    }
}
