package gratuity;

import kotlin.NoWhenBranchMatchedException;

public final class DefaultGratuityChecker
		implements GratuityChecker {

	@Override
	public Validity check(Gratuity gratuity, long gratuityAmount, long totalAmountWithoutTip, long limit) {

		long limitedAmount;
		if ((gratuity instanceof Gratuity.Total)) {
			// Total includes the bill, so only the excess counts, scaled to hundredths of a
			// percent: 2200 on 2000 gives 1000.
			limitedAmount = (gratuityAmount - totalAmountWithoutTip) * 10000L / totalAmountWithoutTip;
		} else if ((gratuity instanceof Gratuity.Extra)) {
			limitedAmount = 10000L * gratuityAmount / totalAmountWithoutTip;
		} else if ((gratuity instanceof Gratuity.Percent)) {
			limitedAmount = 100L * gratuityAmount;
		} else throw new NoWhenBranchMatchedException();

		if (gratuityAmount < 0L) {
			throw new AssertionError("Negative gratuity is not valid");
		}

		// Order matters: zero is Skipped first, only Total can be TooLow, then compare against
		// limit percent times 100.
		return gratuityAmount == 0L ? GratuityChecker.Validity.Skipped
				: (gratuityAmount < totalAmountWithoutTip && (gratuity instanceof Gratuity.Total)) ? GratuityChecker.Validity.TooLow
				: (limitedAmount > 100L * limit) ? GratuityChecker.Validity.TooHigh : GratuityChecker.Validity.Valid;
	}
}
