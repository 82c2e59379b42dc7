/*
 * Draws one grid cell as a filled, anti-aliased circle centred in its tile.
 */
package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import render.CellRenderer;

public final class CircleRenderer extends CellRenderer {
    private Paint getPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        return paint;
    }

    public CircleRenderer() {
    }


    @Override
    public void drawCell(int y, int x, float tileSize, float offset, int value, int color, float colorStrength, Canvas canvas) {
        Paint paint = getPaint(color);
        // For tileSize 40, x 2 and offset 5, the centre x is (2 + 0.5) * 40 + 5 = 105. With
        // colorStrength 0.5 the radius is 0.5 * 40 * 0.5 = 10.
        canvas.drawCircle((x + 0.5f) * tileSize + offset, (y + 0.5f) * tileSize + offset, colorStrength * tileSize * 0.5f, paint);
    }
}
