package com.google.zxing.maxicode.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

/**
 * Hands two package-private steps of zxing core's MaxiCode decoder on to barcode.decoder. It sits
 * in zxing's own package (a split package, which the class path allows since core's jar is not
 * sealed).
 */
public final class MaxiCodeSteps {

  /** The 144 codewords of a sampled 30x33 grid. */
  public static byte[] readCodewords(BitMatrix bits) {
    return new BitMatrixParser(bits).readCodewords();
  }

  /** Parses corrected datawords (primary then secondary) by mode. */
  public static DecoderResult parse(byte[] datawords, int mode) throws FormatException {
    return DecodedBitStreamParser.decode(datawords, mode);
  }

}
