/*
 * Renders a QR code bitmap for the given text and size, with a logo in the middle. The logo comes
 * from drawableRes, scaled to the logoSize dimension, and the foreground and background colors
 * come from resources. loadImage returns the held bitmap when one is set and otherwise renders a
 * new one. releaseBitmap recycles the held bitmap and clears the reference.
 */
package app.checkout2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableKt;

import app.qrrender.QrBitmapRenderer;
import app.qrstyle.QrCodeConfig;
import app.qrstyle.QrLogo;
import app.resources.ids.ColorRes;
import app.resources.ids.Dimens;

public abstract class CachedBitmapProvider {

    private final QrBitmapRenderer renderer = new QrBitmapRenderer();
    private final Context context;
    private final int drawableRes;
    private Bitmap cachedBitmap;

    public CachedBitmapProvider(Context context, int drawableRes) {
        this.context = context;
        this.drawableRes = drawableRes;
    }

    /**
     * Returns null, before any QR rendering, when the drawable cannot be loaded. The size goes to
     * the renderer unchanged, while the logo is always a logoSize square.
     */
    public final Bitmap loadImage(String text, int size) {
        Bitmap bitmap = this.cachedBitmap;
        if (bitmap != null) {
            return bitmap;
        }
        int dimensionPixelSize = this.context.getResources().getDimensionPixelSize(Dimens.logoSize);
        Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), this.drawableRes, null);
        Bitmap logoBitmap = null;
        if (drawable != null) {
            logoBitmap = DrawableKt.toBitmap(drawable, dimensionPixelSize, dimensionPixelSize, null);
        }
        if (logoBitmap == null) {
            return null;
        }
        int foregroundColor = ContextCompat.getColor(this.context, ColorRes.qrForeground);
        int backgroundColor = ContextCompat.getColor(this.context, ColorRes.qrBackground);
        Bitmap result = this.renderer.render(new QrCodeConfig(text, size, foregroundColor, backgroundColor, new QrLogo(logoBitmap)));
        return result;
    }

    /**
     * A recycled bitmap must not be drawn again. Clearing the field makes the next loadImage
     * render afresh.
     */
    public final void releaseBitmap() {
        Bitmap bitmap = this.cachedBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        this.cachedBitmap = null;
    }
}
