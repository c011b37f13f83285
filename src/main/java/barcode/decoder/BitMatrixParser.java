package barcode.decoder;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.maxicode.decoder.MaxiCodeSteps;

/** Reads the codewords of a sampled MaxiCode grid through zxing core's parser. */
final class BitMatrixParser {

  private final BitMatrix bitMatrix;

  BitMatrixParser(BitMatrix bitMatrix) {
    this.bitMatrix = bitMatrix;
  }

  byte[] readCodewords() {
    return MaxiCodeSteps.readCodewords(bitMatrix);
  }

}
