/*
 * Reads QR codes with ZXing's Detector and Decoder. decode chooses between full detection, which
 * locates and samples a code anywhere in the image, and a fast path for the PURE_BARCODE hint. The
 * fast path assumes an upright, unskewed code and samples its modules directly through
 * extractPureBits and calculateModuleSize. Decoded text, raw bytes and points become a Result, and
 * any metadata the decoder reports is attached. No per-scan state is kept, so reset has nothing to
 * clear.
 */
package barcode.qr;

import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;

import com.google.zxing.qrcode.detector.Detector;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;

public class QrDecoder implements Reader {
	/**
	 * A shared empty array, since pure-barcode results carry no corner points.
	 */
	private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
	private final Decoder qrDecoder = new Decoder();

	// Reads the modules of an unrotated, unskewed code that fills the image
	private static BitMatrix extractPureBits(BitMatrix imageBitMatrix) throws NotFoundException {
		int width;
		int height;
		int top;
		// The first and last black pixels bound the symbol. An all-white image has neither, and
		// the scan fails.
		int[] leftTopBlack = imageBitMatrix.getTopLeftOnBit();
		int[] rightBottomBlack = imageBitMatrix.getBottomRightOnBit();
		if (leftTopBlack == null || rightBottomBlack == null) {
			throw NotFoundException.getNotFoundInstance();
		}

		// Module size is measured from the top-left black pixel along the diagonal, through the
		// finder pattern.
		float moduleSize2 = calculateModuleSize(leftTopBlack, imageBitMatrix);

		int top2 = leftTopBlack[1];
		int bottom2 = rightBottomBlack[1];
		int left = leftTopBlack[0];
		int right2 = rightBottomBlack[0];
		if (left >= right2 || top2 >= bottom2) {
			throw NotFoundException.getNotFoundInstance();
		}
		// A non-square bounding box is squared by using the height as the side. For example, top
		// 10, bottom 219, left 10 and right 215 becomes right 219. The scan fails if that runs
		// past the image.
		if (bottom2 - top2 != right2 - left) {
			right2 = left + (bottom2 - top2);
			if (right2 >= imageBitMatrix.getWidth()) {
				throw NotFoundException.getNotFoundInstance();
			}
		}
		// The module count is the bounding size divided by module size, rounded. For example, 219
		// - 10 + 1 = 210 pixels at 10 pixels per module gives 21 modules; unequal counts fail.
		int matrixWidth = Math.round(((float) (right2 - left + 1)) / moduleSize2);
		int matrixHeight = Math.round(((float) (bottom2 - top2 + 1)) / moduleSize2);
		if (matrixWidth <= 0 || matrixHeight <= 0) {
			throw NotFoundException.getNotFoundInstance();
		} else if (matrixHeight != matrixWidth) {
			throw NotFoundException.getNotFoundInstance();
		} else {
			// Sampling starts half a module in, so each read lands near a module's centre.
			int nudge = (int) (moduleSize2 / 2.0f);
			top = top2 + nudge;
			int left2 = left + nudge;
			// If the last sample column would fall past the right edge, the start moves left by
			// the overshoot. An overshoot above half a module means the size estimate is off, and
			// the scan fails.
			int right3 = (((int) (moduleSize2 * ((float) (matrixWidth - 1)))) + left2) - right2;
			if (right3 > 0) {
				if (right3 > nudge) {
					throw NotFoundException.getNotFoundInstance();
				}
				left2 -= right3;
			}
			// Applies the same correction vertically, for the last sample row against the bottom
			// edge.
			int bottom3 = (((int) (moduleSize2 * ((float) (matrixHeight - 1)))) + top) - bottom2;
			if (bottom3 > 0) {
				if (bottom3 > nudge) {
					throw NotFoundException.getNotFoundInstance();
				}
				width = left2;
				height = matrixWidth;
				top = top - bottom3;
			} else {
				width = left2;
				height = matrixWidth;
			}
			// Reads one pixel per module, row by row, into a square matrix. A black pixel sets the
			// matching module.
			BitMatrix bits = new BitMatrix(height, matrixHeight);
			int y = 0;
			while (true) {
				int y2 = y;
				if (y2 >= matrixHeight) {
					return bits;
				}
				int iOffset = top + ((int) (((float) y2) * moduleSize2));
				int y3 = y2;
				int y4 = 0;
				while (y4 < height) {
					int x = y4;
					if (imageBitMatrix.get(width + ((int) (((float) x) * moduleSize2)), iOffset)) {
						bits.set(x, y3);
					}
					y4 = x + 1;
				}
				y = y3 + 1;
			}
		}
	}

	/**
	 * Walks diagonally from the top-left black pixel and stops at the fifth colour change. In a
	 * finder pattern's 1:1:3:1:1 run, that change comes after 7 modules, so the distance divided
	 * by 7 is the module size. For example, a change after 70 pixels gives 10.
	 */
	private static float calculateModuleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
		int height = image.getHeight();
		int width = image.getWidth();
		int x = leftTopBlack[0];
		int y = leftTopBlack[1];
		boolean inBlack = true;
		int transitions = 0;
		while (x < width && y < height) {
			if (inBlack != image.get(x, y)) {
				transitions++;
				if (transitions == 5) {
					break;
				}
				inBlack = !inBlack;
			}
			x++;
			y++;
		}
		// Reaching the image edge before the fifth change means no finder pattern was crossed.
		if (x == width || y == height) {
			throw NotFoundException.getNotFoundInstance();
		}
		return ((float) (x - leftTopBlack[0])) / 7.0f;
	}

	@Override
	public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
		return decode(image, (Map<DecodeHintType, ?>) null);
	}

	@Override
	public final Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
			throws NotFoundException, ChecksumException, FormatException {
		DecoderResult decoderResult;
		ResultPoint[] points;
		// Without the PURE_BARCODE hint, including when hints is null, the general Detector is
		// used. Only the hint's presence matters, not its value.
		if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
			DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
			decoderResult = this.qrDecoder.decode(detectorResult.getBits(), hints);
			points = detectorResult.getPoints();
		} else {
			decoderResult = this.qrDecoder.decode(extractPureBits(image.getBlackMatrix()), hints);
			points = NO_POINTS;
		}
		// When the decoder read a mirrored code, the points are corrected so they match the
		// original image.
		if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
			((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
		}
		Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.QR_CODE);
		List<byte[]> byteSegments = decoderResult.getByteSegments();
		if (byteSegments != null) {
			result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}
		String ecLevel = decoderResult.getECLevel();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}
		// Structured-append sequence and parity are added only when the code is part of a
		// multi-symbol sequence.
		if (decoderResult.hasStructuredAppend()) {
			result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
					decoderResult.getStructuredAppendSequenceNumber());
			result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY, decoderResult.getStructuredAppendParity());
		}
		return result;
	}

	@Override
	public void reset() {
	}
}
