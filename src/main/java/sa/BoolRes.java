package sa;

import com.telrirex.vendeya.R;

/**
 * Resource holder (screen size flag): the names the UI components read, pointing at the generated R.
 */
public final class BoolRes {
    public static final int large_screen = R.bool.otto_large_screen;
}
