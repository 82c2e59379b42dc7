package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (list item and text field layouts): the names the UI components read, pointing at the generated R.
 */
public final class LayoutRes {
    public static final int otto_list_item_component = R.layout.otto_list_item_component;
    public static final int text_field = R.layout.otto_text_field;
    public static final int text_field_alternate = R.layout.otto_text_field_alternate;
    public static final int activity_oauth = R.layout.activity_oauth;
    public static final int activity_oauth_test = R.layout.activity_oauth_test;
}
