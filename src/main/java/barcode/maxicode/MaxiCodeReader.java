/*
 * Decodes MaxiCode symbols only from pure, unrotated images. It requires the PURE_BARCODE hint,
 * samples the image's black matrix into a fixed 30-column by 33-row grid, and hands that grid to
 * MaxiCodeDecoder. The decoded text and raw bytes are wrapped in a Result with no result points,
 * plus the error-correction level when the decoder reports one. No state is kept between calls, so
 * reset has nothing to clear.
 */
package barcode.maxicode;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import barcode.decoder.MaxiCodeDecoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

public final class MaxiCodeReader implements Reader {

  /**
   * One shared empty array serves every Result, since this reader never locates finder points.
   */
  public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  public final MaxiCodeDecoder decoder = new MaxiCodeDecoder();

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {
    // Only the presence of the PURE_BARCODE key is checked and its value is ignored, so a missing
    // or null hints map fails before any pixels are read.
    if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      throw NotFoundException.getNotFoundInstance();
    }

    BitMatrix bits = sampleBitMatrix(image.getBlackMatrix());
    // ChecksumException and FormatException from error correction or an unsupported mode propagate
    // unchanged to the caller.
    DecoderResult decoderResult = decoder.decode(bits, hints);
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

  /**
   * Treats the bounding box of all black pixels as the whole symbol and samples the centre of each
   * module cell, so a margin, rotation or perspective skew would misplace every sample.
   */
  private static BitMatrix sampleBitMatrix(BitMatrix image) throws NotFoundException {
    int[] enclosingRectangle = image.getEnclosingRectangle();
    // getEnclosingRectangle gives null when the image has no black pixel at all, which is reported
    // as no symbol found.
    if (enclosingRectangle == null) {
		throw NotFoundException.getNotFoundInstance();
    }
    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    // Now just read off the bits
    BitMatrix bits = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      // Picks the vertical centre of row y; for example, with height 66, y=0 maps to top+1 and
      // y=32 to top+(2112+33)/33 = top+65.
      int iy = top + (y * height + height / 2) / 33;
      for (int x = 0; x < 30; x++) {
        // odd rows are shifted by half a module, kept inside the symbol
        int ix = left + Math.min((x * width + width / 2 + (y & 0x01) * width / 2) / 30, width - 1);
        if (image.get(ix, iy)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

}
