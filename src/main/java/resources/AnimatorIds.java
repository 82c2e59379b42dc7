package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (animations): the names the readers screens read, pointing at the generated R.
 */
public final class AnimatorIds {
    public static final int confirmAnimation = R.animator.readers_confirm;
    public static final int overlayAnimation = R.animator.readers_overlay;
}
