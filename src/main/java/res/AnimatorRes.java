package res;

import com.telrirex.vendeya.R;

/**
 * Resource holder (pager indicator dot animations): the names app.indicator reads, pointing at the generated R.
 */
public final class AnimatorRes {
    public static final int indicatorNormal = R.animator.readers_indicator_normal;
    public static final int indicatorSelected = R.animator.readers_indicator_selected;
    public static final int indicatorEdge = R.animator.readers_indicator_edge;
}
