package interpolator;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Eases an animation in and out; by default along the standard fast-out, slow-in curve.
 */
public final class SmoothInterpolator implements Interpolator {
    private final Interpolator curve;

    public SmoothInterpolator(Interpolator curve) {
        this.curve = curve;
    }

    /** Bit 1 of mask takes the default curve. */
    public SmoothInterpolator(Interpolator curve, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new FastOutSlowInInterpolator() : curve);
    }

    @Override
    public float getInterpolation(float input) {
        return this.curve.getInterpolation(input);
    }
}
