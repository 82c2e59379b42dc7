package resources;

import com.telrirex.vendeya.R;

/** Resource holder (Venmo activation screen texts, app.ui2): the names it reads, pointing at the generated R. */
public final class ButtonIds {
    public static final int title = R.string.qrc_venmo_screen_title;
    public static final int buttonText = R.string.qrc_venmo_screen_buttonText;
    public static final int checkedLabel = R.string.qrc_venmo_screen_checkedLabel;
    public static final int uncheckedLabel = R.string.qrc_venmo_screen_uncheckedLabel;
    public static final int checkedDescription = R.string.qrc_venmo_screen_checkedDescription;
    public static final int checkedTitle = R.string.qrc_venmo_screen_checkedTitle;
    public static final int errorTitle = R.string.qrc_venmo_screen_errorTitle;
    public static final int stepTitle = R.string.qrc_venmo_screen_stepTitle;
    public static final int stepOne = R.string.qrc_venmo_screen_stepOne;
    public static final int description = R.string.qrc_venmo_screen_description;
    public static final int errorSubtitle = R.string.qrc_venmo_screen_errorSubtitle;
    public static final int errorText = R.string.qrc_venmo_screen_errorText;
    public static final int layout = R.string.qrc_venmo_screen_layout;
    public static final int closeLabel = R.string.qrc_venmo_screen_closeLabel;
    public static final int cancelLabel = R.string.qrc_venmo_screen_cancelLabel;
    public static final int contentText = R.string.qrc_venmo_screen_contentText;
}
