/*
 * Exposes three generated R view ids as public int constants, set once when the class initializes.
 */
package app.styles;

import com.telrirex.vendeya.R;

public final class ViewIds {
	public static final int firstId;
	public static final int secondId;
	public static final int thirdId;

	static {
		firstId = R.id.first_id;
		secondId = R.id.second_id;
		thirdId = R.id.third_id;
	}
}
