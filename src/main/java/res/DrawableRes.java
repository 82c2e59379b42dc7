package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (text field icons): the names the UI components read, pointing at the generated R.
 */
public final class DrawableRes {
    public static final int ic_success = R.drawable.otto_text_field_ic_success;
    public static final int ic_error = R.drawable.otto_text_field_ic_error;
    public static final int ic_password_masked = R.drawable.otto_text_field_ic_password_masked;
    public static final int ic_password_unmasked = R.drawable.otto_text_field_ic_password_unmasked;
    public static final int ic_clear = R.drawable.otto_text_field_ic_clear;
}
