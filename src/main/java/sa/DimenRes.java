package sa;

import com.telrirex.vendeya.R;

/**
 * Resource holder (presentation area, section header and switch dimensions): the names the UI components read, pointing at the generated R.
 */
public final class DimenRes {
    public static final int corner_radius = R.dimen.otto_corner_radius;
    public static final int padding_default = R.dimen.otto_padding_default;
    public static final int padding_vertical_large_screen = R.dimen.otto_padding_vertical_large_screen;
    public static final int padding_horizontal_dense = R.dimen.otto_padding_horizontal_dense;
    public static final int padding_vertical_dense = R.dimen.otto_padding_vertical_dense;
    public static final int padding_vertical_dense_large_screen = R.dimen.otto_padding_vertical_dense_large_screen;
    public static final int min_height_default = R.dimen.otto_min_height_default;
    public static final int min_height_alternate = R.dimen.otto_min_height_alternate;
}
