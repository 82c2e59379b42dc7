/*
 * Holds one shared UiConfig built from fourteen b_2 values, passed in the order the constructor
 * expects.
 */
package app.checkout;

import app.checkout2.UiConfig;

import x6.b_2;

public final class QrcTextConfigHolder {

	private static final UiConfig config = new UiConfig(
			b_2.x, b_2.w,
			b_2.B,  b_2.A, 
			b_2.H, b_2.G, 
			b_2.F, b_2.E,
			b_2.z, b_2.J,
			b_2.I, b_2.D,
			b_2.C, b_2.y
	);
	
	public static UiConfig getConfig() { return config; }
}
