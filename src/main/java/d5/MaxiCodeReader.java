package d5;

import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

/**
 * Reads a MaxiCode from an image that holds nothing but the barcode.
 */
public final class MaxiCodeReader implements Reader {

  /**
   * Shared empty array, so every result carries no result points.
   */
  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  private final Decoder decoder = new Decoder();

  @Override
  public Result decode(com.google.zxing.BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
    // Without hints this always throws, because the two-argument decode requires the pure-barcode hint.
    return decode(image, null);
  }

  @Override
  public Result decode(com.google.zxing.BinaryBitmap image, Map<DecodeHintType,?> hints) throws ChecksumException, FormatException, NotFoundException {

    // Only pure barcode images are supported, so the hint is required
    if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      throw NotFoundException.getNotFoundInstance();
    }
    BitMatrix bits = extractPureBits(image.getBlackMatrix());
    // Decoding works on the sampled 30x33 grid, not on the source image.
    com.google.zxing.common.DecoderResult decoderResult = decoder.decode(bits, hints);
    Result result = new Result(decoderResult.getText(),
                                  decoderResult.getRawBytes(),
                                  NO_POINTS,
                                  com.google.zxing.BarcodeFormat.MAXICODE);
    // The error-correction level is attached only when the decoder reports one.
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
    // Nothing to reset
  }

  /**
   * Samples the module grid from the image's enclosing rectangle and throws when there is none.
   */
  private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {
    int[] enclosingRectangle = image.getEnclosingRectangle();
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    // Sample the 30x33 module grid, odd rows shifted by half a module
    BitMatrix bits = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      // Samples each row at its centre. For example, height 330 puts y=0 at top+5 and y=1 at
      // top+15.
      int iy = top + (y * height + height / 2) / 33;
      for (int x = 0; x < 30; x++) {
        // Odd rows add half a module. For example, width 300 puts x=0 at left+5 on even rows and
        // at left+10 on odd rows.
        int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
        if (image.get(ix, iy)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

}
