package drawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Loading placeholder: a rounded shape in the given colours that pulses while started. With
 * several colours the pulse steps through them.
 */
public final class ShimmerDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private int[] colors = new int[]{0xFFBDBDBD};
    private float cornerRadius;

    public ShimmerDrawable(Context context) {
        animator.setDuration(1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(animation -> invalidateSelf());
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float fraction = (Float) animator.getAnimatedValue();
        int index = Math.min(colors.length - 1, (int) (fraction * colors.length));
        paint.setColor(colors[index]);
        paint.setAlpha((int) (255 * (0.4f + 0.6f * fraction)));
        bounds.set(getBounds());
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
