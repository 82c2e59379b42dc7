package animation;

import android.animation.Animator;
import android.view.View;

/**
 * Runs an inflated animator on a view (app.indicator.PagerIndicatorView's dot).
 */
public final class AnimatorUtils {
    private AnimatorUtils() {
    }

    /** Plays the animator on the view. */
    public static void start(Animator animator, View target) {
        animator.setTarget(target);
        animator.start();
    }

    public static void cancel(Animator animator) {
        animator.cancel();
    }

    /** Plays the animator on the view from its beginning, even when it is running. */
    public static void restart(Animator animator, View target) {
        animator.cancel();
        start(animator, target);
    }
}
