package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (activation screen texts): the names the activation, requirements and QR refund screens read, pointing
 * at the generated R.
 */
public final class ScreenRes {
    public static final int title = R.string.activ_screen_title;
    public static final int buttonText = R.string.activ_screen_button_text;
    public static final int checkedLabel = R.string.activ_screen_checked_label;
    public static final int checkedDescription = R.string.activ_screen_checked_description;
    public static final int uncheckedLabel = R.string.activ_screen_unchecked_label;
    public static final int checkedTitle = R.string.activ_screen_checked_title;
    public static final int errorTitle = R.string.activ_screen_error_title;
    public static final int stepTitle = R.string.activ_screen_step_title;
    public static final int stepOne = R.string.activ_screen_step_one;
    public static final int description = R.string.activ_screen_description;
    public static final int errorIcon = R.string.activ_screen_error_icon;
    public static final int errorSubtitle = R.string.activ_screen_error_subtitle;
    public static final int errorText = R.string.activ_screen_error_text;
    public static final int layout = R.string.activ_screen_layout;
    public static final int extra = R.string.activ_screen_extra;
    public static final int secondSpanText = R.string.activ_screen_second_span;
    public static final int thirdSpanText = R.string.activ_screen_third_span;
}
