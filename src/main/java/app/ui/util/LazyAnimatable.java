/*
 * Animatable over an animated vector drawable that is loaded only on the first start. start puts
 * the drawable into the ImageView, and once the animation ends RestartingAnimationCallback
 * restarts it on the next frame. stop clears that callback and halts the animation. isRunning and
 * stop never force the drawable to load.
 */
package app.ui.util;

import android.graphics.drawable.Animatable;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class LazyAnimatable implements Animatable {

    private final ImageView imageView;
    private final int drawableResId;
    /**
     * The supplier runs once; a null result from AnimatedVectorDrawableCompat.create is cached too
     * and is not retried, leaving every method a no-op apart from clearing the image.
     */
    private Lazy<? extends AnimatedVectorDrawableCompat> lazyDrawable;

    @Override
    public boolean isRunning() {
        // Only look at the drawable if it has already been created
        Lazy<? extends AnimatedVectorDrawableCompat> lazy = this.lazyDrawable;
        if (!lazy.isInitialized()) {
            lazy = null;
        }

        AnimatedVectorDrawableCompat avd;
        return lazy != null && (avd = (AnimatedVectorDrawableCompat) lazy.getValue()) != null && avd.isRunning();
    }

    @Override
    public void start() {
        this.imageView.setImageDrawable(this.lazyDrawable.getValue());
        AnimatedVectorDrawableCompat avd = this.lazyDrawable.getValue();
        if (avd != null) {
            // A running animation already has its callback, so calling start again neither stacks
            // a second callback nor restarts it.
            avd = !avd.isRunning() ? avd : null;
            if (avd != null) {
                avd.registerAnimationCallback(new RestartingAnimationCallback(this.imageView, avd));
                avd.start();
            }
        }
    }

    @Override
    public void stop() {
        Lazy<? extends AnimatedVectorDrawableCompat> lazy = this.lazyDrawable;
        if (!lazy.isInitialized()) {
            lazy = null;
        }

        AnimatedVectorDrawableCompat avd;
        if (lazy != null && (avd = (AnimatedVectorDrawableCompat) lazy.getValue()) != null) {
            // Callbacks are removed before stop so that the end of this animation does not
            // schedule another restart.
            avd.clearAnimationCallbacks();
            avd.stop();
        }

    }

    public LazyAnimatable(ImageView imageView, int drawableResId) {
        this.imageView = imageView;
        this.drawableResId = drawableResId;

        final class DrawableSupplier extends Lambda<AnimatedVectorDrawableCompat> implements Function0<AnimatedVectorDrawableCompat> {

            public DrawableSupplier() {
                super(0);
            }

            @Override
            public final AnimatedVectorDrawableCompat invoke() {
                return AnimatedVectorDrawableCompat.create(LazyAnimatable.getImageView(LazyAnimatable.this).getContext(), LazyAnimatable.getDrawableResId(LazyAnimatable.this));
            }
        }

        this.lazyDrawable = LazyKt.lazy(new DrawableSupplier());
    }

    /**
     * These accessors let the supplier built in the constructor reach the view and the resource
     * id.
     */
    public static final int getDrawableResId(LazyAnimatable lazyAnimatable) {
        return lazyAnimatable.drawableResId;
    }

    public static final ImageView getImageView(LazyAnimatable lazyAnimatable) {
        return lazyAnimatable.imageView;
    }
}
