package barcode.decoder;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

import com.google.zxing.DecodeHintType;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;

public final class MaxiCodeDecoder {

  public final ReedSolomonDecoder reedSolomonDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);

  /**
   * <p>Reads the codewords from the bits, corrects errors and parses the data.</p>
   *
   * @param bits    sampled bits of the symbol
   * @param hints   not used
   * @return {@link DecoderResult}
   * @throws ChecksumException if error correction fails
   * @throws FormatException if the mode is not supported
   */
  public DecoderResult decode(BitMatrix bits, Map<DecodeHintType,?> hints) throws ChecksumException, FormatException {
    byte[] codewords = (new BitMatrixParser(bits)).readCodewords();

    // Codewords 0-19 are 10 data plus 10 error-correction codewords, corrected as one block (mode
    // 0) before the mode nibble in codeword 0 is read.
    correctErrors(codewords, 0, 10, 10, 0);
    int mode = codewords[0] & 0x0F;
    byte[] datawords;
    switch (mode) {
      case 2:
      case 3:
      case 4:
        // From index 20, 84 data and 40 EC codewords are corrected as the even (1) and odd (2)
        // interleaves, 42 data and 20 EC in each.
        correctErrors(codewords, 20, 84, 40, 1);
        correctErrors(codewords, 20, 84, 40, 2);
        datawords = new byte[94];
        break;
      case 5:
        // Mode 5 keeps 68 data and 56 EC codewords, which is 34 data and 28 EC per interleave.
        correctErrors(codewords, 20, 68, 56, 1);
        correctErrors(codewords, 20, 68, 56, 2);
        datawords = new byte[78];
        break;
	  default:
        throw FormatException.getFormatInstance();
    }

    // The result is the 10 primary data codewords followed by the secondary data, 10+84=94 or
    // 10+68=78 bytes, with all EC codewords left out.
    System.arraycopy(codewords, 0, datawords, 0, 10);
    System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);

    return MaxiCodeResultParser.parse(datawords, mode);
  }

  /**
   * Corrects codewordBytes[start, start+data+ec) in place; mode 0 takes every codeword, mode 1 the
   * even offsets and mode 2 the odd offsets from start. Only data codewords are written back.
   */
  public final void correctErrors(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int mode)
      throws ChecksumException {
    int codewords = dataCodewords + ecCodewords;


    // in EEC mode even and odd codewords are corrected separately
    int divisor = mode == 0 ? 1 : 2;

    // First read into an array of ints
    int[] codewordsInts = new int[codewords / divisor];
    for (int i = 0; i < codewords; i++) {
      if ((mode == 0) || (i % 2 == (mode - 1))) {
        codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
      }
    }
    try {
      // Any decoder failure is reported as a checksum failure.
      reedSolomonDecoder.decode(codewordsInts, ecCodewords / divisor);
    } catch (ReedSolomonException ignored) {
      throw ChecksumException.getChecksumInstance();
    }

    // Copy back into array of bytes -- only need to worry about the bytes that were data
    // We don't care about errors in the error-correction codewords

    for (int i = 0; i < dataCodewords; i++) {
      if ((mode == 0) || (i % 2 == (mode - 1))) {
        codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
      }
    }
  }


}
