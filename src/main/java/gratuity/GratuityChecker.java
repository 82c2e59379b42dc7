/*
 * Declares a tip check that returns Valid, Skipped, TooHigh or TooLow, and the shared Factory
 * returns a new DefaultGratuityChecker on each create call.
 */
package gratuity;

public interface GratuityChecker {

	Factory factory = Factory.instance;

	Validity check(final Gratuity gratuity, final long gratuityAmount, final long totalAmountWithoutTip, final long limit);

	enum Validity {
		Valid, Skipped, TooHigh, TooLow
	}

	final class Factory {
		public static final Factory instance;

		private Factory() {
		}

		public final GratuityChecker create() {
			return new DefaultGratuityChecker();
		}

		static {
			instance = new Factory();
		}

	}
}
