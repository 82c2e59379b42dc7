package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (texts of the payment screen's cancel dialog), under the name DialogsKt reads,
 * pointing at the generated R.
 */
public final class string {
    public static final int dialog_text = R.string.payui_dialog_text;
    public static final int dialog_confirm = R.string.payui_dialog_confirm;
    public static final int dialog_cancel = R.string.payui_dialog_cancel;
    /** PIN entry screen. */
    public static final int pin_bypass_text = R.string.payui_pin_bypass_text;
    public static final int pin_entry_description = R.string.payui_pin_entry_description;
    public static final int pin_bypass_icon_description = R.string.payui_pin_bypass_icon_description;
}
