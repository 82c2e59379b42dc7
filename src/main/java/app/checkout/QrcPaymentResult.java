/*
 * Models the outcome of a QR code payment as one of three Parcelable subclasses, so a result can
 * be returned through a Bundle or Intent. Completed writes its TransactionRequest directly with no
 * type header and reads it back through that class's CREATOR. Failed writes its reason with
 * writeParcelable, which records the concrete class so the matching nested Creator is found on
 * read. Canceled carries no data and writes a placeholder int that is read and discarded. The
 * private constructor keeps these three as the only subclasses.
 */
package app.checkout;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class QrcPaymentResult implements Parcelable {
    /**
     * Public singleton of an empty holder class with a private constructor, so this is its only
     * instance.
     */
    public static final Companion Companion = new Companion();
    
    private QrcPaymentResult() {}    
	
	public static final class Completed extends QrcPaymentResult {
        public static final Creator<Completed> CREATOR = new Creator<Completed>() {
			@Override
			public Completed createFromParcel(Parcel source) {
				// Reads the request with TransactionRequest's own CREATOR because writeToParcel
				// writes it without a class name; the two sides must keep this pairing.
				return new Completed(TransactionRequest.CREATOR.createFromParcel(source));
			}

			@Override
			public Completed[] newArray(int size) {
				return new Completed[size];
			}
		};
		
		private final TransactionRequest payment;

		public Completed(TransactionRequest payment) { this.payment = payment; }

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes the request inline, so a null payment fails here rather than producing a
			// readable Parcel.
			payment.writeToParcel(dest, flags);
		}

		@Override
		public String toString() {
			return super.toString() + "#Completed";
		}
	}
	
	public static final class Failed extends QrcPaymentResult {
        public static final Creator<Failed> CREATOR = new Creator<Failed>() {
			@Override
			public Failed createFromParcel(Parcel source) {
				// The class loader lets readParcelable find the nested reason's Creator from the
				// class name that writeParcelable stored.
				return new Failed((QrcPaymentFailureReason) source.readParcelable(Failed.class.getClassLoader()));
			}

			@Override
			public Failed[] newArray(int size) {
				return new Failed[size];
			}
		};
		
		private final QrcPaymentFailureReason reason;
		
		public Failed(QrcPaymentFailureReason reason) { this.reason = reason; }

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// writeParcelable stores the class name before the contents, so any
			// QrcPaymentFailureReason subclass round-trips through the Creator above.
			dest.writeParcelable(reason, flags);
		}

		@Override
		public String toString() {
			return super.toString() + "#Failed";
		}
	}
	
	public static final class Canceled extends QrcPaymentResult {
        public static final Creator<Canceled> CREATOR = new Creator<Canceled>() {
			@Override
			public Canceled createFromParcel(Parcel source) {
				// Consumes the placeholder so data following this result in the Parcel stays
				// aligned.
				source.readInt();
				return new Canceled();
			}

			@Override
			public Canceled[] newArray(int size) {
				return new Canceled[size];
			}
		};

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(1);
		}

		@Override
		public String toString() {
			// Gives PayPalQrcPaymentResult#Canceled, since super.toString is the base override
			// below.
			return super.toString() + "#Canceled";
		}
	}
	
	@Override
	public String toString() {
		return "PayPalQrcPaymentResult";
	}
	
	public static final class Companion {
		
		private Companion() {}
	}
}
