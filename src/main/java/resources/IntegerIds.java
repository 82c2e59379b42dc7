package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (durations): the names the readers screens read, pointing at the generated R.
 */
public final class IntegerIds {
    public static final int animationDuration = R.integer.readers_animationDuration;
    public static final int reader_list_animation_duration = R.integer.readers_reader_list_animation_duration;
    public static final int scanning_header_fade_duration = R.integer.readers_scanning_header_fade_duration;
    /** Card payment screen. */
    public static final int transitionOrdering = R.integer.payui_transitionOrdering;
}
