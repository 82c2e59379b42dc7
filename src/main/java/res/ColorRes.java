package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (text field colours): the names the UI components read, pointing at the generated R.
 */
public final class ColorRes {
    public static final int icon_default = R.color.otto_text_field_icon_default;
    public static final int icon_success = R.color.otto_text_field_icon_success;
    public static final int icon_error = R.color.otto_text_field_icon_error;
    public static final int icon_disabled = R.color.otto_text_field_icon_disabled;
    public static final int default_stroke = R.color.otto_text_field_default_stroke;
    public static final int success_stroke = R.color.otto_text_field_success_stroke;
    public static final int error_stroke = R.color.otto_text_field_error_stroke;
    public static final int error_text = R.color.otto_text_field_error_text;
    public static final int disabled_background = R.color.otto_text_field_disabled_background;
    public static final int disabled_stroke = R.color.otto_text_field_disabled_stroke;
    // The pager indicator dots
    public static final int indicatorSelectedDot = R.color.readers_indicator_selected_dot;
    public static final int indicatorUnselectedDot = R.color.readers_indicator_unselected_dot;
}
