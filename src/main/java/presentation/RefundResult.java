package presentation;

import android.os.Parcel;
import android.os.Parcelable;

import payment.transaction.Refund;
import payment.transaction.RefundItem;

/**
 * RefundsActivity's answer ("RefundsActivity::Result::Payload"): still pending (the screen left
 * before the refund ended), succeeded with the refund made, or failed with why.
 */
public abstract class RefundResult implements Parcelable {
    private RefundResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Pending extends RefundResult {
        public static final Creator<Pending> CREATOR = new Creator<Pending>() {
            @Override
            public Pending createFromParcel(Parcel parcel) {
                return new Pending();
            }

            @Override
            public Pending[] newArray(int size) {
                return new Pending[size];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }
    }

    public static final class Succeeded extends RefundResult {
        public static final Creator<Succeeded> CREATOR = new Creator<Succeeded>() {
            @Override
            public Succeeded createFromParcel(Parcel parcel) {
                return new Succeeded(RefundItem.CREATOR.createFromParcel(parcel));
            }

            @Override
            public Succeeded[] newArray(int size) {
                return new Succeeded[size];
            }
        };

        private final RefundItem refund;

        public Succeeded(RefundItem refund) {
            this.refund = refund;
        }

        public final RefundItem getRefund() {
            return this.refund;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            this.refund.writeToParcel(parcel, flags);
        }
    }

    public static final class Failed extends RefundResult {
        public static final Creator<Failed> CREATOR = new Creator<Failed>() {
            @Override
            public Failed createFromParcel(Parcel parcel) {
                return new Failed(Refund.CREATOR.createFromParcel(parcel));
            }

            @Override
            public Failed[] newArray(int size) {
                return new Failed[size];
            }
        };

        private final Refund error;

        public Failed(Refund error) {
            this.error = error;
        }

        public final Refund getError() {
            return this.error;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            this.error.writeToParcel(parcel, flags);
        }
    }
}
