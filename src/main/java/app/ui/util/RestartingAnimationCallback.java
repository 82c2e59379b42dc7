/*
 * Keeps an Animatable looping: each end schedules a fresh start, and the loop lasts until the
 * drawable's callbacks are cleared, as LazyAnimatable.stop does.
 */
package app.ui.util;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback;

/**
 * Starts the animation again on the next animation frame of the view.
 */
public final class RestartingAnimationCallback extends AnimationCallback {

    private final View view;
    private final Animatable animatable;

    public RestartingAnimationCallback(View view, Animatable animatable) {
        this.view = view;
        this.animatable = animatable;
    }

    private static final void restart(RestartingAnimationCallback restartingAnimationCallback) {
        restartingAnimationCallback.animatable.start();
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        RestartingAnimationCallback _this = this;
        // Posting means start runs after onAnimationEnd has returned, not inside the drawable's
        // own end notification.
        this.view.postOnAnimation(() -> restart(_this));
    }

}
