/*
 * Holds one shared ValueRange built from b_2.U and b_2.L.
 */
package app.checkout;

import app.checkout2.ValueRange;

import x6.b_2;

public final class QrcStepConfigHolder {
	
	private static final ValueRange config = new ValueRange(b_2.U, b_2.L);
	
	public static ValueRange getConfig() { return config; }
}
