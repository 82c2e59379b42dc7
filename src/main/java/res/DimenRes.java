package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (list item and text field dimensions): the names the UI components read, pointing at the generated R.
 */
public final class DimenRes {
    public static final int helper_text_top_padding = R.dimen.helper_text_top_padding;
    public static final int list_item_icon_size_small = R.dimen.list_item_icon_size_small;
    public static final int list_item_icon_size_medium = R.dimen.list_item_icon_size_medium;
    public static final int list_item_icon_size_large = R.dimen.list_item_icon_size_large;
    public static final int list_item_padding = R.dimen.list_item_padding;
    public static final int list_item_vertical_padding = R.dimen.list_item_vertical_padding;
    public static final int list_item_min_height = R.dimen.list_item_min_height;
    public static final int list_item_secondary_min_height = R.dimen.list_item_secondary_min_height;
    // The pager indicator dot
    public static final int indicatorDotDiameter = R.dimen.readers_indicator_dot_diameter;
}
