/*
 * Aliases for four string resource ids taken from the app's generated R class.
 */
package app.device;

import com.telrirex.vendeya.R;

public final class StringIds {
    public static final int idFirst = R.string.idFirst;
    public static final int idSecond = R.string.idSecond;
    public static final int idThird = R.string.idThird;
    public static final int idFourth = R.string.idFourth;
}
