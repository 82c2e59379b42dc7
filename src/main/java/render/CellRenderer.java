package render;

import android.graphics.Canvas;

/**
 * Draws one cell of a grid (row y, column x) on a canvas; subclasses choose the shape.
 */
public abstract class CellRenderer {

    public abstract void drawCell(int y, int x, float tileSize, float offset, int value, int color, float colorStrength, Canvas canvas);
}
