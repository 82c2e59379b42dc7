/*
 * Aliases for two layout resource ids from the app's R class.
 */
package app.device;

import com.telrirex.vendeya.R;

public final class LayoutIds {
    public static final int layoutFirst = R.layout.layoutFirst;
    public static final int layoutSecond = R.layout.layoutSecond;
}
