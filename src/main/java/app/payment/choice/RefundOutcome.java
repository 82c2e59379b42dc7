package app.payment.choice;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

import kotlin.jvm.functions.Function0;

/**
 * Why a refund did not go through, or where it stands, as the QR-refund answer tells it. Each
 * kind carries no data, so a parcel holds only its class name.
 */
public abstract class RefundOutcome implements Parcelable {

    private RefundOutcome() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    /** Reads back a kind that wrote nothing. */
    public static final class OutcomeCreator<T extends RefundOutcome> implements Parcelable.Creator<T> {
        private final Function0<T> factory;

        public OutcomeCreator(Function0<T> factory) {
            this.factory = factory;
        }

        @Override
        public T createFromParcel(Parcel parcel) {
            return factory.invoke();
        }

        @Override
        @SuppressWarnings("unchecked")
        public T[] newArray(int size) {
            return (T[]) Array.newInstance(factory.invoke().getClass(), size);
        }
    }

    public static final class CardOutcome extends RefundOutcome {
        public static final Parcelable.Creator<CardOutcome> CREATOR = new OutcomeCreator<>(CardOutcome::new);
    }

    public static final class CashOutcome extends RefundOutcome {
        public static final Parcelable.Creator<CashOutcome> CREATOR = new OutcomeCreator<>(CashOutcome::new);
    }

    public static final class ClientAbortOutcome extends RefundOutcome {
        public static final Parcelable.Creator<ClientAbortOutcome> CREATOR = new OutcomeCreator<>(ClientAbortOutcome::new);
    }

    public static final class InvalidOutcome extends RefundOutcome {
        public static final Parcelable.Creator<InvalidOutcome> CREATOR = new OutcomeCreator<>(InvalidOutcome::new);
    }

    public static final class BackendOutcome extends RefundOutcome {
        public static final Parcelable.Creator<BackendOutcome> CREATOR = new OutcomeCreator<>(BackendOutcome::new);
    }

    public static final class BackendErrorOutcome extends RefundOutcome {
        public static final Parcelable.Creator<BackendErrorOutcome> CREATOR = new OutcomeCreator<>(BackendErrorOutcome::new);
    }

    public static final class PendingOutcome extends RefundOutcome {
        public static final Parcelable.Creator<PendingOutcome> CREATOR = new OutcomeCreator<>(PendingOutcome::new);
    }

    public static final class ProcessingOutcome extends RefundOutcome {
        public static final Parcelable.Creator<ProcessingOutcome> CREATOR = new OutcomeCreator<>(ProcessingOutcome::new);
    }

    public static final class TimeoutOutcome extends RefundOutcome {
        public static final Parcelable.Creator<TimeoutOutcome> CREATOR = new OutcomeCreator<>(TimeoutOutcome::new);
    }

    public static final class UnknownOutcome extends RefundOutcome {
        public static final Parcelable.Creator<UnknownOutcome> CREATOR = new OutcomeCreator<>(UnknownOutcome::new);
    }

    public static final class SuccessOutcome extends RefundOutcome {
        public static final Parcelable.Creator<SuccessOutcome> CREATOR = new OutcomeCreator<>(SuccessOutcome::new);
    }

    public static final class FailedOutcome extends RefundOutcome {
        public static final Parcelable.Creator<FailedOutcome> CREATOR = new OutcomeCreator<>(FailedOutcome::new);
    }

    public static final class AwaitingInputOutcome extends RefundOutcome {
        public static final Parcelable.Creator<AwaitingInputOutcome> CREATOR = new OutcomeCreator<>(AwaitingInputOutcome::new);
    }

    public static final class NetworkErrorOutcome extends RefundOutcome {
        public static final Parcelable.Creator<NetworkErrorOutcome> CREATOR = new OutcomeCreator<>(NetworkErrorOutcome::new);
    }

    public static final class ClientErrorOutcome extends RefundOutcome {
        public static final Parcelable.Creator<ClientErrorOutcome> CREATOR = new OutcomeCreator<>(ClientErrorOutcome::new);
    }
}
