package app.qrstyle;

import android.graphics.Bitmap;

/** A logo drawn centred over a QR code. */
public final class QrLogo {
    private final Bitmap bitmap;

    public QrLogo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() { return bitmap; }
}
