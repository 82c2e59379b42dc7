package app.checkout;

import app.checkout2.NavigationConfig;

import x6.b_2;

public final class QrcNavigationConfigHolder {
	
	/**
	 * Shared by all navigation fragments and built once when the class loads.
	 */
	private static final NavigationConfig config = new NavigationConfig(
			b_2.K, b_2.V,
			b_2.X
	) ;
	
	public static NavigationConfig getConfig() { return config; }
}
