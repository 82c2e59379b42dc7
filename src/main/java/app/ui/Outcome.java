/*
 * Wraps the result of a payment screen in one of three Parcelable variants so it can cross an
 * Android Parcel: ErrorOutcome carries a PaymentResult, NoticeOutcome carries a
 * PaymentSession.SessionParcel, and Ignored carries nothing. Each variant has a static CREATOR
 * whose createFromParcel mirrors its writeToParcel. The payload is written and read back as
 * exactly one nested Parcelable, or not at all for Ignored. The error and notice creators return
 * null instead of an outcome when the parcel is null or its payload reads back as null, so callers
 * that unparcel these must handle a null result.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

import app.payment.PaymentSession;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Outcome implements Parcelable {
    private Outcome() {
    }

    /**
     * Every variant here calls this overload with null; the marker argument is ignored and the
     * call just forwards to the private no-argument constructor.
     */
    public Outcome(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class ErrorOutcome extends Outcome {
        /**
         * Android looks up a public static field named CREATOR to unparcel this class, so this
         * field must keep its name and stay static.
         */
        public static final ErrorOutcomeCreator CREATOR = new ErrorOutcomeCreator(null);
        private final PaymentResult error;

        public ErrorOutcome(PaymentResult paymentResult) {
            super(null);
            this.error = paymentResult;
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel parcel, int i) {
            // A null parcel is skipped silently instead of throwing, so nothing is written for it.
            if (parcel != null) {
                parcel.writeParcelable(this.error, i);
            }
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        public final PaymentResult getError() {
            return this.error;
        }

        public static final class ErrorOutcomeCreator implements Parcelable.Creator<ErrorOutcome> {
            private ErrorOutcomeCreator() {
            }

            public ErrorOutcomeCreator(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            @Override // android.os.Parcelable.Creator
            public ErrorOutcome createFromParcel(Parcel parcel) {
                PaymentResult paymentResult;
                // When the parcel is null or holds a null PaymentResult, null is returned in place
                // of an outcome, so no ErrorOutcome is built here with a null error.
                if (parcel == null) {
                    paymentResult = null;
                } else {
                    // Reads back the single Parcelable that writeToParcel wrote, using the class
                    // loader of PaymentResult to resolve its concrete class.
                    paymentResult = (PaymentResult) parcel.readParcelable(PaymentResult.class.getClassLoader());
                }
                if (paymentResult != null) {
                    return new ErrorOutcome(paymentResult);
                }
                return null;
            }

            @Override // android.os.Parcelable.Creator
            public ErrorOutcome[] newArray(int i) {
                return new ErrorOutcome[i];
            }
        }
    }

    public static final class NoticeOutcome extends Outcome {
        /**
         * Unparceling NoticeOutcome depends on this field in the same way as ErrorOutcome.CREATOR.
         */
        public static final NoticeOutcomeCreator CREATOR = new NoticeOutcomeCreator(null);
        private final PaymentSession.SessionParcel notice;

        public NoticeOutcome(PaymentSession.SessionParcel sessionParcel) {
            super(null);
            this.notice = sessionParcel;
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel parcel, int i) {
            if (parcel != null) {
                parcel.writeParcelable(this.notice, i);
            }
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        public final PaymentSession.SessionParcel getNotice() {
            return this.notice;
        }

        public static final class NoticeOutcomeCreator implements Parcelable.Creator<NoticeOutcome> {
            private NoticeOutcomeCreator() {
            }

            public NoticeOutcomeCreator(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            @Override // android.os.Parcelable.Creator
            public NoticeOutcome createFromParcel(Parcel parcel) {
                PaymentSession.SessionParcel sessionParcel;
                if (parcel == null) {
                    sessionParcel = null;
                } else {
                    // Resolves the nested SessionParcel with the class loader of PaymentSession.
                    sessionParcel = (PaymentSession.SessionParcel) parcel.readParcelable(PaymentSession.class.getClassLoader());
                }
                if (sessionParcel != null) {
                    return new NoticeOutcome(sessionParcel);
                }
                return null;
            }

            @Override // android.os.Parcelable.Creator
            public NoticeOutcome[] newArray(int i) {
                return new NoticeOutcome[i];
            }
        }
    }

    /**
     * Ignored holds no state. It writes nothing to the parcel, and its creator reads nothing and
     * returns a fresh instance, so each unparcel gives a new object rather than a shared one.
     */
    public static final class Ignored extends Outcome {
        public static final IgnoredCreator CREATOR = new IgnoredCreator(null);

        public Ignored() {
            super(null);
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel parcel, int i) {
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        public static final class IgnoredCreator implements Parcelable.Creator<Ignored> {
            private IgnoredCreator() {
            }

            public IgnoredCreator(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            @Override // android.os.Parcelable.Creator
            public Ignored createFromParcel(Parcel parcel) {
                return new Ignored();
            }

            @Override // android.os.Parcelable.Creator
            public Ignored[] newArray(int i) {
                return new Ignored[i];
            }
        }
    }
}
