/*
 * Holds one shared IdHolder built from b_2.W and hands it to every caller.
 */
package app.checkout;

import app.checkout2.IdHolder;

import x6.b_2;

public final class QrcImageConfigHolder {
	
	private static final IdHolder config = new IdHolder(b_2.W);

	public static IdHolder getConfig() { return config; }
}
