package app.ui.util;

import android.graphics.drawable.Animatable;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.c_2;

import gb.g_2;
import gb.h_2;

import rb.a_2;

import sb.p_2;

/**
 * Defers loading the animated drawable until start() is first called, so building this object
 * costs no resource load.
 */
public final class LazyAnimatable implements Animatable {

    private final ImageView imageView;
    private final int drawableResId;
    private g_2<? extends c_2> lazyDrawable;

    @Override
    public boolean isRunning() {
        // Only look at the drawable if it has already been created
        g_2<? extends c_2> lazy = this.lazyDrawable;
        if (!lazy.a()) {
            lazy = null;
        }

        c_2 avd;
        return lazy != null && (avd = (c_2) lazy.getValue()) != null && avd.isRunning();
    }

    @Override
    public void start() {
        // start() is the only method that reads the value unconditionally. The drawable is set on
        // the view before it starts, so the view shows the same drawable that is animating.
        this.imageView.setImageDrawable(this.lazyDrawable.getValue());
        c_2 avd = this.lazyDrawable.getValue();
        if (avd != null) {
            // An already running drawable gets no second restart callback, so repeated start()
            // calls do not stack callbacks.
            avd = !avd.isRunning() ? avd : null;
            if (avd != null) {
                avd.c(new RestartingAnimationCallback(this.imageView, avd));
                avd.start();
            }
        }
    }

    @Override
    public void stop() {
        g_2<? extends c_2> lazy = this.lazyDrawable;
        if (!lazy.a()) {
            lazy = null;
        }

        c_2 avd;
        if (lazy != null && (avd = (c_2) lazy.getValue()) != null) {
            // Callbacks are cleared before stopping, so the restart callback cannot start the
            // animation again after stop().
            avd.clearAnimationCallbacks();
            avd.stop();
        }

    }

    public LazyAnimatable(ImageView imageView, int drawableResId) {
        this.imageView = imageView;
        this.drawableResId = drawableResId;

        // Loads drawableResId using the image view's context.
        final class DrawableSupplier extends p_2<c_2> implements a_2<c_2> {

            public DrawableSupplier() {
                super(0);
            }

            @Override
            public final c_2 a() {
                return c_2.a(LazyAnimatable.getImageView(LazyAnimatable.this).getContext(), LazyAnimatable.getDrawableResId(LazyAnimatable.this));
            }
        }

        this.lazyDrawable = h_2.b(new DrawableSupplier());
    }

    public static final int getDrawableResId(LazyAnimatable lazyAnimatable) {
        return lazyAnimatable.drawableResId;
    }

    public static final ImageView getImageView(LazyAnimatable lazyAnimatable) {
        return lazyAnimatable.imageView;
    }
}
