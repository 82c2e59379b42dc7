/*
 * Aliases for three style resource ids taken from the app's R class.
 */
package app.device;

import com.telrirex.vendeya.R;

public final class StyleIds {

    public static final int styleFirst = R.style.styleFirst;
    public static final int styleSecond = R.style.styleSecond;
    public static final int styleThird = R.style.styleThird;
}
