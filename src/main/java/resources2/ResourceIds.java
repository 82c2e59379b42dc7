/*
 * Exposes the generated R test_id view id as one public int constant.
 */
package resources2;

import com.telrirex.vendeya.R;

public final class ResourceIds {
	public static final int resourceId = R.id.test_id;
}
