package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (the text field's default style attribute and its text appearances): the names the UI components read, pointing at the generated R.
 */
public final class IdRes2 {
    public static final int text_field_default = R.attr.ottoTextFieldStyle;
    public static final int hint_text_default = R.style.TextAppearance_Otto_TextField_Hint;
    public static final int hint_text_success = R.style.TextAppearance_Otto_TextField_Hint_Success;
    public static final int helper_text_default = R.style.TextAppearance_Otto_TextField_Helper;
    public static final int helper_text_success = R.style.TextAppearance_Otto_TextField_Helper_Success;
}
