package app.qrrender;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.qrstyle.QrCodeConfig;
import app.qrstyle.QrLogo;

import barcode.qr.QrMatrixWriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code into a square bitmap with the project's QR matrix writer. The error correction is
 * high, so the logo over the middle leaves the code readable.
 */
public final class QrBitmapRenderer {

    /** Null when the text cannot be encoded. */
    public Bitmap render(QrCodeConfig config) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QrMatrixWriter().encode(config.getText(), BarcodeFormat.QR_CODE, config.getSize(), config.getSize(), hints);
        } catch (WriterException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? config.getForegroundColor() : config.getBackgroundColor();
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        QrLogo logo = config.getLogo();
        if (logo != null && logo.getBitmap() != null) {
            Bitmap image = logo.getBitmap();
            new Canvas(bitmap).drawBitmap(image, (width - image.getWidth()) / 2f, (height - image.getHeight()) / 2f, null);
        }
        return bitmap;
    }
}
