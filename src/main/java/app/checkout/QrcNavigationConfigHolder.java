/*
 * Holds one shared StatusTexts built from b_2.K, b_2.V and b_2.X, in that order.
 */
package app.checkout;

import app.checkout2.StatusTexts;

import x6.b_2;

public final class QrcNavigationConfigHolder {
	
	private static final StatusTexts config = new StatusTexts(
			b_2.K, b_2.V,
			b_2.X
	) ;
	
	public static StatusTexts getConfig() { return config; }
}
