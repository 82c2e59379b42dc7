/*
 * Defines the reasons a QR code payment can fail as Parcelable subclasses, so a reason can travel
 * inside a Bundle or Intent. The private constructor means only the nested classes can extend it.
 * AboveMaximum and BelowMinimum each carry one long limit written with writeLong and read back
 * with readLong. The seven others carry no data, yet each writes a placeholder int 1 that its
 * Creator reads and discards, so every write is matched by a read of the same size. Every toString
 * result is the base name followed by '#' and the subclass name.
 */
package app.checkout;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class QrcPaymentFailureReason implements Parcelable {

	/**
	 * Private, so subclasses can only be declared inside this class and the set of reasons stays
	 * closed.
	 */
	private QrcPaymentFailureReason() {}

	/**
	 * Failure carrying the upper limit that was exceeded.
	 */
	public static final class AboveMaximum extends QrcPaymentFailureReason {
		public static final Creator<AboveMaximum> CREATOR = new Creator<AboveMaximum>() {
			@Override public AboveMaximum createFromParcel(Parcel source) {
				// Reads exactly the one long written by writeToParcel; changing either side alone
				// would shift every later read from the same Parcel.
				return new AboveMaximum(source.readLong());
			}

			@Override public AboveMaximum[] newArray(int size) {
				return new AboveMaximum[size];
			}
		};

		/**
		 * Exposed only through parcelling and has no accessor.
		 */
		private final long maximum;

		public AboveMaximum(long maximum) { this.maximum = maximum; }

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(maximum);
		}

		/**
		 * super.toString is the base override, so this returns
		 * PayPalQrcPaymentFailureReason#AboveMaximum.
		 */
		@Override
		public String toString() {
			return super.toString() + "#AboveMaximum";
		}
	}

	/**
	 * Failure carrying the lower limit that was not reached; its layout mirrors AboveMaximum.
	 */
	public static final class BelowMinimum extends QrcPaymentFailureReason {
		public static final Creator<BelowMinimum> CREATOR = new Creator<BelowMinimum>() {
			@Override public BelowMinimum createFromParcel(Parcel source) {
				// Must stay paired with the single writeLong below.
				return new BelowMinimum(source.readLong());
			}

			@Override public BelowMinimum[] newArray(int size) {
				return new BelowMinimum[size];
			}
		};

		private final long minimum;

		public BelowMinimum(long minimum) { this.minimum = minimum; }

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(minimum);
		}

		@Override
		public String toString() {
			return super.toString() + "#BelowMinimum";
		}
	}

	/**
	 * No payload; the int written below exists only so read and write stay in step.
	 */
	public static final class FeatureNotEnabled extends QrcPaymentFailureReason {
		public static final Creator<FeatureNotEnabled> CREATOR = new Creator<FeatureNotEnabled>() {
			@Override public FeatureNotEnabled createFromParcel(Parcel source) {
				// The value is discarded, so any int is accepted, but skipping this read would
				// misalign data that follows in the Parcel.
				source.readInt();
				return new FeatureNotEnabled();
			}

			@Override public FeatureNotEnabled[] newArray(int size) {
				return new FeatureNotEnabled[size];
			}
		};

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Placeholder matching the single readInt in the Creator; the value 1 itself carries
			// no meaning on read.
			dest.writeInt(1);
		}

		@Override
		public String toString() {
			return super.toString() + "#FeatureNotEnabled";
		}
	}

	/**
	 * Payload-free reason with the same placeholder int layout as FeatureNotEnabled.
	 */
	public static final class SellerDataError extends QrcPaymentFailureReason {
		public static final Creator<SellerDataError> CREATOR = new Creator<SellerDataError>() {
			@Override public SellerDataError createFromParcel(Parcel source) {
				source.readInt();
				return new SellerDataError();
			}

			@Override public SellerDataError[] newArray(int size) {
				return new SellerDataError[size];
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
			return super.toString() + "#SellerDataError";
		}
	}

	/**
	 * Payload-free reason with the same placeholder int layout.
	 */
	public static final class LocationFetchFailed extends QrcPaymentFailureReason {
		public static final Creator<LocationFetchFailed> CREATOR = new Creator<LocationFetchFailed>() {
			@Override public LocationFetchFailed createFromParcel(Parcel source) {
				source.readInt();
				return new LocationFetchFailed();
			}

			@Override public LocationFetchFailed[] newArray(int size) {
				return new LocationFetchFailed[size];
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
			return super.toString() + "#LocationFetchFailed";
		}
	}

	/**
	 * Payload-free reason with the same placeholder int layout.
	 */
	public static final class ActivationNotCompleted extends QrcPaymentFailureReason {
		public static final Creator<ActivationNotCompleted> CREATOR = new Creator<ActivationNotCompleted>() {
			@Override public ActivationNotCompleted createFromParcel(Parcel source) {
				source.readInt();
				return new ActivationNotCompleted();
			}

			@Override public ActivationNotCompleted[] newArray(int size) {
				return new ActivationNotCompleted[size];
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
			return super.toString() + "#ActivationNotCompleted";
		}
	}

	/**
	 * Payload-free reason with the same placeholder int layout.
	 */
	public static final class NetworkError extends QrcPaymentFailureReason {
		public static final Creator<NetworkError> CREATOR = new Creator<NetworkError>() {
			@Override public NetworkError createFromParcel(Parcel source) {
				source.readInt();
				return new NetworkError();
			}

			@Override public NetworkError[] newArray(int size) {
				return new NetworkError[size];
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
			return super.toString() + "#NetworkError";
		}
	}

	/**
	 * Payload-free reason with the same placeholder int layout.
	 */
	public static final class TechnicalError extends QrcPaymentFailureReason {
		public static final Creator<TechnicalError> CREATOR = new Creator<TechnicalError>() {
			@Override public TechnicalError createFromParcel(Parcel source) {
				source.readInt();
				return new TechnicalError();
			}

			@Override public TechnicalError[] newArray(int size) {
				return new TechnicalError[size];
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
			return super.toString() + "#TechnicalError";
		}
	}

	/**
	 * Payload-free reason; like the others it writes one int and its Creator reads one int.
	 */
	public static final class Timeout extends QrcPaymentFailureReason {
		public static final Creator<Timeout> CREATOR = new Creator<Timeout>() {
			@Override public Timeout createFromParcel(Parcel source) {
				// Consumes the placeholder written by writeToParcel.
				source.readInt();
				return new Timeout();
			}

			@Override public Timeout[] newArray(int size) {
				return new Timeout[size];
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
			// Gives PayPalQrcPaymentFailureReason#Timeout.
			return super.toString() + "#Timeout";
		}
	}

	/**
	 * Base name that every subclass toString prefixes before its own '#' suffix.
	 */
	@Override
	public String toString() {
		return "PayPalQrcPaymentFailureReason";
	}
}
