/*
 * Renders text as a PDF417 symbol in a BitMatrix. encode checks the format and turns hints into
 * encoder settings, a margin and an error-correction level. encodeMatrix generates the symbol,
 * rotates it when its orientation does not match the requested area, and picks an integer scale.
 * buildMatrix then copies the module grid into a cleared matrix surrounded by the margin. The row
 * scale passed to getScaledMatrix is always four times the column scale.
 */
package barcode.pdf417;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

public final class PDF417Writer
implements Writer {
    /**
     * Output size is the input plus the margin on each side. Input row 0 is written at the bottom,
     * y = height - margin - 1, and each later row one line higher, so rows come out vertically
     * flipped. Only cells equal to 1 are set. Two input rows of 3 cells with margin 30 give a
     * matrix 63 wide and 62 tall, with row 0 at y = 31.
     */
    private static com.google.zxing.common.BitMatrix buildMatrix(byte[][] input, int margin) {
        com.google.zxing.common.BitMatrix bitMatrix = new com.google.zxing.common.BitMatrix(input[0].length + margin * 2, input.length + margin * 2);
        bitMatrix.clear();
        int y = bitMatrix.getHeight() - margin - 1;
        for (int i = 0; i < input.length; ++i) {
            byte[] row = input[i];
            for (int j = 0; j < input[0].length; ++j) {
                if (row[j] != 1) continue;
                bitMatrix.set(j + margin, y);
            }
            --y;
        }
        return bitMatrix;
    }

    private static com.google.zxing.common.BitMatrix encodeMatrix(PDF417 encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
        // This first pass, at column scale 1, serves only to decide orientation and the fitting
        // scale.
        byte[][] matrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // Rotate when the barcode's orientation does not match the requested area.
        if ((height > width) != (matrix[0].length < matrix.length)) {
            matrix = PDF417Writer.rotate(matrix);
            rotated = true;
        }
        // The scale is taken from the possibly rotated grid and rounded down. For a grid 100 wide
        // and 40 tall in a 400x200 area, scaleX is 4 and scaleY is 5, so the scale is 4 and the
        // grid is regenerated at column scale 4 and row scale 16. When the area is no larger than
        // the grid, the scale is 0 or 1 and the unit grid is used as is, so the output can exceed
        // the requested size.
        int scaleX = width / matrix[0].length;
        int scaleY = height / matrix.length;
        int scale = scaleX < scaleY ? scaleX : scaleY;
        if (scale > 1) {
            // The regenerated grid comes back unrotated, so it must be rotated again to match the
            // orientation chosen above.
            byte[][] scaled = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
            if (rotated) {
                scaled = PDF417Writer.rotate(scaled);
            }
            return PDF417Writer.buildMatrix(scaled, margin);
        }
        return PDF417Writer.buildMatrix(matrix, margin);
    }

    /**
     * Turns a grid a quarter turn clockwise: cell (i, j) moves to (j, rows-1-i). The top row
     * becomes the rightmost column, and a grid of 2 rows by 3 columns becomes 3 rows by 2.
     */
    private static byte[][] rotate(byte[][] matrix) {
        int n = matrix[0].length;
        byte[][] rotated = new byte[n][matrix.length];
        for (int i = 0; i < matrix.length; ++i) {
            int n2 = matrix.length - i - 1;
            for (int j = 0; j < matrix[0].length; ++j) {
                rotated[j][n2] = matrix[i][j];
            }
        }
        return rotated;
    }

    @Override
    public com.google.zxing.common.BitMatrix encode(String contents, BarcodeFormat barcodeFormat, int width, int height) throws WriterException {
        // Without hints, the defaults set in the five-argument overload apply.
        return encode(contents, barcodeFormat, width, height, null);
    }

    @Override
    public com.google.zxing.common.BitMatrix encode(String contents, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> map) throws WriterException {
        if (barcodeFormat != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + barcodeFormat);
        }
        PDF417 encoder = new PDF417();
        // Defaults are a margin of 30 and error-correction level 2, and each hint overrides one
        // setting. Hint values other than Dimensions are read through toString, so a String or a
        // boxed value both work. Non-numeric MARGIN or ERROR_CORRECTION text throws
        // NumberFormatException.
        int margin = 30;
        int errorCorrectionLevel = 2;
        if (map != null) {
            if (map.containsKey(EncodeHintType.PDF417_COMPACT)) {
                encoder.setCompact(Boolean.valueOf(map.get(EncodeHintType.PDF417_COMPACT).toString()));
            }
            if (map.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(Compaction.valueOf(map.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (map.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                // PDF417_DIMENSIONS must hold a Dimensions instance, because it is cast rather
                // than parsed.
                Dimensions dimensions = (Dimensions)map.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.getMinCols(), dimensions.getMaxCols(), dimensions.getMinRows(), dimensions.getMaxRows());
            }
            if (map.containsKey(EncodeHintType.MARGIN)) {
                margin = Integer.parseInt(map.get(EncodeHintType.MARGIN).toString());
            }
            if (map.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = Integer.parseInt(map.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (map.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoder.setEncoding(Charset.forName(map.get(EncodeHintType.CHARACTER_SET).toString()));
            }
        }
        return PDF417Writer.encodeMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
    }
}
