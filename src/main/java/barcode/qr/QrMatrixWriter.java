/*
 * Encodes text as a QR BitMatrix at roughly a requested pixel size. encode validates its arguments
 * and reads the error-correction and margin hints, which default to L and 4 modules. It then runs
 * ZXing's Encoder. renderResult scales the module grid by a whole-number factor, centres it, and
 * fills one square per dark module.
 */
package barcode.qr;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import com.google.zxing.common.BitMatrix;

public final class QrMatrixWriter implements Writer {
	private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
		ByteMatrix input = code.getMatrix();
		if (input != null) {
			int inputWidth = input.getWidth();
			int inputHeight = input.getHeight();
			// The quiet zone is counted on both sides, so a 21-module code with a 4-module zone
			// needs 29 modules per side.
			int qrWidth = inputWidth + (quietZone << 1);
			int qrHeight = inputHeight + (quietZone << 1);
			// Output is never smaller than code plus quiet zone. With 0 requested, each module
			// becomes one pixel.
			int outputWidth = Math.max(width, qrWidth);
			int outputHeight = Math.max(height, qrHeight);
			// Uses the largest whole factor that fits both directions. For example, 200x200 for 29
			// modules gives 6, leaving 200 - 21*6 = 74 pixels, split as 37 of padding per side.
			int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
			int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
			int topPadding = (outputHeight - (inputHeight * multiple)) / 2;
			BitMatrix output = new BitMatrix(outputWidth, outputHeight);
			int inputY = 0;
			int outputY = topPadding;
			while (inputY < inputHeight) {
				int inputX = 0;
				int outputX = leftPadding;
				while (inputX < inputWidth) {
					if (input.get(inputX, inputY) == 1) {
						output.setRegion(outputX, outputY, multiple, multiple);
					}
					inputX++;
					outputX += multiple;
				}
				inputY++;
				outputY += multiple;
			}
			return output;
		}
		// Thrown when the encoded QRCode has no module matrix.
		throw new IllegalStateException();
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHintType, ?> hints) throws WriterException {
		if (contents.isEmpty()) {
			throw new IllegalArgumentException("Found empty contents");
		} else if (format != BarcodeFormat.QR_CODE) {
			throw new IllegalArgumentException("Can only encode QR_CODE, but got ".concat(String.valueOf(format)));
		} else if (width >= 0 && height >= 0) {
			ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
			int quietZone = 4;
			if (hints != null) {
				EncodeHintType errorCorrectionLevelHint = EncodeHintType.ERROR_CORRECTION;
				if (hints.containsKey(errorCorrectionLevelHint)) {
					// The hint's string form must name an ErrorCorrectionLevel constant, or
					// valueOf throws IllegalArgumentException.
					errorCorrectionLevel = ErrorCorrectionLevel
							.valueOf(hints.get(errorCorrectionLevelHint).toString());
				}
				EncodeHintType quietZoneHint = EncodeHintType.MARGIN;
				if (hints.containsKey(quietZoneHint)) {
					// The margin is parsed from the hint's string form, so a non-integer value
					// throws NumberFormatException.
					quietZone = Integer.parseInt(hints.get(quietZoneHint).toString());
				}
			}
			// The full hints map also goes to Encoder.encode, which may act on other hint types.
			return renderResult(Encoder.encode(contents, errorCorrectionLevel, hints), width, height, quietZone);
		} else {
			throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
		}
	}
}
