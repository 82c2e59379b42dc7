package d5;

import e5.c_2;

import java.util.Map;

import n4.d_2;
import n4.e_2;
import n4.h_2;
import n4.m_2;
import n4.p_2;
import n4.r_2;
import n4.s_2;
import n4.t_2;

import v4.b_2;

/**
 * Reads a MaxiCode from an image that holds nothing but the barcode.
 */
public final class a_2 implements p_2 {

  /**
   * Shared empty array, so every result carries no result points.
   */
  private static final t_2[] b = new t_2[0];

  private final c_2 a = new c_2();

  @Override
  public r_2 a(n4.c_2 image) throws d_2, h_2, m_2 {
    // Without hints this always throws, because b requires the pure-barcode hint.
    return b(image, null);
  }

  @Override
  public r_2 b(n4.c_2 image, Map<e_2,?> hints) throws d_2, h_2, m_2 {

    // Only pure barcode images are supported, so the hint is required
    if (hints == null || !hints.containsKey(e_2.PURE_BARCODE)) {
      throw m_2.a();
    }
    b_2 bits = c(image.a());
    // Decoding works on the sampled 30x33 grid, not on the source image.
    v4.e_2 decoderResult = a.b(bits, hints);
    r_2 result = new r_2(decoderResult.h(),
                                  decoderResult.e(),
                                  b,
                                  n4.a_2.MAXICODE);
    // The error-correction level is attached only when the decoder reports one.
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.h(s_2.ERROR_CORRECTION_LEVEL, ecLevel);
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
  private static b_2 c(b_2 image) throws m_2 {
    int[] enclosingRectangle = image.g();
    if (enclosingRectangle == null) {
      throw m_2.a();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    // Sample the 30x33 module grid, odd rows shifted by half a module
    b_2 bits = new b_2(30, 33);
    for (int y = 0; y < 33; y++) {
      // Samples each row at its centre. For example, height 330 puts y=0 at top+5 and y=1 at
      // top+15.
      int iy = top + (y * height + height / 2) / 33;
      for (int x = 0; x < 30; x++) {
        // Odd rows add half a module. For example, width 300 puts x=0 at left+5 on even rows and
        // at left+10 on odd rows.
        int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
        if (image.e(ix, iy)) {
          bits.n(x, y);
        }
      }
    }
    return bits;
  }

}
