package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (text field font): the names the UI components read, pointing at the generated R.
 */
public final class FontRes {
    public static final int text_field_font = R.font.text_field_font;
}
