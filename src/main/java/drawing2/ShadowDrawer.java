/*
 * Draws soft shadow pieces in one main color faded through three alpha levels: corners as
 * radial-gradient arcs and straight edges as vertical linear gradients. setColors derives the
 * three shades. drawCorner and drawEdge write those shades into static color arrays that every
 * instance shares, then build a new shader on each call. Both draw methods change the RectF the
 * caller passes in.
 */
package drawing2;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {
    /**
     * The color arrays are overwritten on each draw call; only slots 1 and 2 of radialPositions
     * change, and the other positions stay fixed.
     */
    private static final int[] linearColors;
    private static final float[] linearPositions;
    private static final int[] radialColors;
    private static final float[] radialPositions;
    private final Paint linearPaint;
    private final Paint radialPaint;
    private final Path arcPath = new Path();
    private Paint clipPaint = new Paint();
    private int clearColor;
    private int lowAlphaColor;
    private final Paint paint = new Paint();
    private int midAlphaColor;

    static {
        linearColors = new int[3];
        linearPositions = new float[]{0f, 0.5f, 1f};
        radialColors = new int[4];
        radialPositions = new float[]{0f, 0f, 0.5f, 1f};
    }

    public ShadowDrawer() {
        this(-16777216);
    }

    public ShadowDrawer(int colorMain) {
        this.setColors(colorMain);
        // Color 0 has zero alpha, so anything drawn with clipPaint is invisible.
        this.clipPaint.setColor(0);
        // Flag 4 is Paint.DITHER_FLAG; the linear paint below copies this flag and the fill style.
        this.radialPaint = new Paint(4);
        this.radialPaint.setStyle(Paint.Style.FILL);
        this.linearPaint = new Paint(this.radialPaint);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF oval, int radialSize, float startAngle, float sweepAngle) {
        RectF oval2;
        Canvas canvas2;
        // A negative sweep takes the open branch: no wedge path is built, the oval is not
        // enlarged, and the gradient runs from clear at the inner stop out to the mid shade.
        boolean openAngle = sweepAngle < 0.0f;
        Path path = this.arcPath;
        if (openAngle) {
            int[] colors = radialColors;
            colors[0] = 0;
            colors[1] = clearColor;
            colors[2] = lowAlphaColor;
            colors[3] = midAlphaColor;
        } else {
            // The wedge covers the original oval. The oval is then grown by radialSize on every
            // side, because a negative inset enlarges it, so the shadow reaches past the shape.
            path.rewind();
            path.moveTo(oval.centerX(), oval.centerY());
            path.arcTo(oval, startAngle, sweepAngle);
            path.close();
            float left = -radialSize;
            oval.inset(left, left);
            int[] colors = radialColors;
            colors[0] = 0;
            colors[1] = midAlphaColor;
            colors[2] = lowAlphaColor;
            colors[3] = clearColor;
        }
        // The gradient radius is half the oval's width after growing; a zero or negative width
        // draws nothing.
        float offset = (oval.width() / 2f);
        if (offset <= 0) {
            return;
        }
        // Example: width 20 grown by radialSize 10 gives width 40 and offset 20, so offsetRatio =
        // 1 - 10/20 = 0.5. The positions become {0, 0.5, 0.75, 1}: mid shade at the original edge,
        // low at radius 15, clear at the grown edge.
        float offsetRatio = 1f - ((float) radialSize / offset);
        float[] positions = radialPositions;
        positions[1] = offsetRatio;
        positions[2] = ((1f - offsetRatio) / 2f) + offsetRatio;
        RadialGradient gradient = new RadialGradient(oval.centerX(), oval.centerY(), offset, radialColors, positions, Shader.TileMode.CLAMP);
        radialPaint.setShader(gradient);
        canvas2 = canvas;
        canvas2.save();
        canvas2.concat(matrix);
        // Scaling y by height/width stretches the circular gradient into the oval's proportions.
        canvas2.scale(1f, (oval.height() / oval.width()));
        if (!openAngle) {
            // Clipping out the wedge keeps the shadow only outside the original shape.
            canvas2.clipPath(path, Region.Op.DIFFERENCE);
            canvas2.drawPath(path, clipPaint);
        }
        oval2 = oval;
        // useCenter true draws a filled pie sector rather than a bare arc.
        canvas2.drawArc(oval2, startAngle, sweepAngle, true, radialPaint);
        canvas2.restore();
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF rect, int pcss) {
        RectF bounds = rect;
        // Since bounds is the caller's rect, the top moves up by pcss while the bottom stays put.
        // Example: top 0, bottom 10, pcss 4 becomes top -4, bottom 10, and that enlarged rect is
        // what is drawn.
        bounds.bottom += pcss;
        bounds.offset(0f, -pcss);
        int[] colors = linearColors;
        colors[0] = clearColor;
        colors[1] = lowAlphaColor;
        colors[2] = midAlphaColor;
        // The gradient is vertical: clear at the top, low at the middle, mid shade at the bottom.
        LinearGradient gradient = new LinearGradient((bounds.left), (bounds.top), (bounds.left), (bounds.bottom), colors, linearPositions, Shader.TileMode.CLAMP);
        linearPaint.setShader(gradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, linearPaint);
        canvas.restore();
    }

    public Paint getPaint() {
        return this.paint;
    }

    public void setColors(int colorMain) {
        // setAlphaComponent keeps the RGB part and replaces only the alpha, so the three shades
        // differ only in alpha (68, 20 and 0 of 255); getPaint returns the mid shade.
        this.midAlphaColor = ColorUtils.setAlphaComponent(colorMain, 68);
        this.lowAlphaColor = ColorUtils.setAlphaComponent(colorMain, 20);
        this.clearColor = ColorUtils.setAlphaComponent(colorMain, 0);
        this.paint.setColor(this.midAlphaColor);
    }
}
