package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (view ids of the list item and text field layouts): the names the UI components read, pointing at the generated R.
 */
public final class IdRes {
    public static final int list_item_leading_container = R.id.list_item_leading_container;
    public static final int list_item_leading_icon_imageview = R.id.list_item_leading_icon_imageview;
    public static final int list_item_leading_primary_container = R.id.list_item_leading_primary_container;
    public static final int list_item_leading_primary_secondary_container = R.id.list_item_leading_primary_secondary_container;
    public static final int list_item_leading_primary_text_textview = R.id.list_item_leading_primary_text_textview;
    public static final int list_item_leading_secondary_container = R.id.list_item_leading_secondary_container;
    public static final int list_item_leading_secondary_text_textview = R.id.list_item_leading_secondary_text_textview;
    public static final int list_item_leading_text_textview = R.id.list_item_leading_text_textview;
    public static final int list_item_trailing_icon_imageview = R.id.list_item_trailing_icon_imageview;
    public static final int list_item_trailing_primary_container = R.id.list_item_trailing_primary_container;
    public static final int list_item_trailing_primary_secondary_container = R.id.list_item_trailing_primary_secondary_container;
    public static final int list_item_trailing_primary_text_textview = R.id.list_item_trailing_primary_text_textview;
    public static final int list_item_trailing_secondary_container = R.id.list_item_trailing_secondary_container;
    public static final int list_item_trailing_secondary_text_textview = R.id.list_item_trailing_secondary_text_textview;
    public static final int text_field_edit_text = R.id.text_field_edit_text;
    public static final int text_field_layout = R.id.text_field_layout;
    public static final int text_input_error_icon = R.id.text_input_error_icon;
    /** The helper and error text views that TextInputLayout creates. */
    public static final int helper_text = R.id.textinput_helper_text;
    public static final int error_text = R.id.textinput_error;
    public static final int progress = R.id.progress;
    /** The views of the sign-in test screen. */
    public static final int username = R.id.username;
    public static final int fetch_token_button = R.id.fetch_token_button;
    public static final int fetch_token_success = R.id.fetch_token_success;
    public static final int fetch_token_failure = R.id.fetch_token_failure;
    public static final int authorize_button = R.id.authorize_button;
    public static final int authorize_success = R.id.authorize_success;
    public static final int authorize_failure = R.id.authorize_failure;
}
