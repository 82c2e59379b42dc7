package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (text field strings): the names the UI components read, pointing at the generated R.
 */
public final class StringRes {
    public static final int error_icon_description = R.string.error_icon_description;
    public static final int sandbox_error = R.string.sandbox_error;
}
