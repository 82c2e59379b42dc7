/*
 * Reads PDF417 barcodes from a binary bitmap. It runs the detector, then decodes each detected
 * symbol with a codeword width range taken from that symbol's points. decodeAll turns every
 * detector point set into a Result carrying the error-correction level and, if present, extra
 * metadata. decode asks for a single symbol and returns the first result. The reader keeps no
 * state, so reset does nothing.
 */
package barcode.pdf417;

import java.util.ArrayList;
import java.util.Map;

import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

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
import com.google.zxing.pdf417.PDF417ResultMetadata;

public final class PDF417Reader
implements Reader {
    /**
     * Builds one Result per point set the detector returns, in detector order. Text, raw bytes and
     * EC level come from the scanning decoder, and the extra PDF417 metadata is attached only when
     * the decoder supplied one. Any detection or decoding exception propagates, so one failing
     * symbol aborts the whole call.
     */
    private static Result[] decodeAll(BinaryBitmap binaryBitmap, Map<DecodeHintType, ?> map, boolean multiple) throws ChecksumException, FormatException, NotFoundException {
        ArrayList<Result> arrayList = new ArrayList<Result>();
        PDF417DetectorResult detectorResult = Detector.detect(binaryBitmap, map, multiple);
        for (ResultPoint[] points : detectorResult.getPoints()) {
            // Points 4 to 7 go to the decoder as they are, while both width bounds come from
            // horizontal distances between pairs of points.
            com.google.zxing.common.DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6], points[7], PDF417Reader.minWidth(points), PDF417Reader.maxWidth(points));
            Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            PDF417ResultMetadata metadata = (PDF417ResultMetadata)decoderResult.getOther();
            if (metadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, metadata);
            }
            arrayList.add(result);
        }
        return arrayList.toArray(new Result[arrayList.size()]);
    }

    /**
     * Upper bound: the largest of four horizontal distances, with the second and fourth scaled by
     * 17/18. For distances 90, 90, 88 and 100 it is max(90, 85, 88, 94) = 94, since 90*17/18 = 85
     * and 100*17/18 = 94 in integer arithmetic.
     */
    private static int maxWidth(ResultPoint[] points) {
        return Math.max(Math.max(PDF417Reader.distance(points[0], points[4]), PDF417Reader.distance(points[6], points[2]) * 17 / 18), Math.max(PDF417Reader.distance(points[1], points[5]), PDF417Reader.distance(points[7], points[3]) * 17 / 18));
    }

    /**
     * A missing point gives 0, which cannot raise the maximum. Otherwise the x gap is truncated,
     * so x values 10.0 and 45.7 give 35.
     */
    private static int distance(ResultPoint elementInfo, ResultPoint elementInfo2) {
        if (elementInfo == null || elementInfo2 == null) {
            return 0;
        }
        return (int)Math.abs(elementInfo.getX() - elementInfo2.getX());
    }

    /**
     * Lower bound, built like maxWidth but with min over minDistance.
     */
    private static int minWidth(ResultPoint[] points) {
        return Math.min(Math.min(PDF417Reader.minDistance(points[0], points[4]), PDF417Reader.minDistance(points[6], points[2]) * 17 / 18), Math.min(PDF417Reader.minDistance(points[1], points[5]), PDF417Reader.minDistance(points[7], points[3]) * 17 / 18));
    }

    /**
     * Same truncated x gap as distance, but a missing point gives Integer.MAX_VALUE, so in the
     * unscaled comparisons any real distance wins the minimum.
     */
    private static int minDistance(ResultPoint elementInfo, ResultPoint elementInfo2) {
        if (elementInfo == null || elementInfo2 == null) {
            return Integer.MAX_VALUE;
        }
        return (int)Math.abs(elementInfo.getX() - elementInfo2.getX());
    }

    @Override
    public Result decode(BinaryBitmap binaryBitmap) throws ChecksumException, FormatException, NotFoundException {
        return this.decode(binaryBitmap, null);
    }

    @Override
    public Result decode(BinaryBitmap binaryBitmap, Map<DecodeHintType, ?> map) throws ChecksumException, FormatException, NotFoundException {
        Result result;
        // multiple is false, so the detector is asked for one symbol. A null result, an empty
        // result or a null first entry is reported as not found.
        Result[] results = PDF417Reader.decodeAll(binaryBitmap, map, false);
        if (results == null || results.length == 0 || (result = results[0]) == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return result;
    }

    @Override
    public void reset() {
    }
}
