package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (pager indicator timing): the names app.indicator reads, pointing at the generated R.
 */
public final class IntegerRes {
    public static final int indicatorAnimationDelay = R.integer.readers_indicator_animation_delay;
}
