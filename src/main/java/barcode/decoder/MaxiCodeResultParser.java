package barcode.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.MaxiCodeSteps;

/** Parses MaxiCode datawords of modes 2 to 5 through zxing core's bit stream parser. */
final class MaxiCodeResultParser {

  static DecoderResult parse(byte[] datawords, int mode) throws FormatException {
    return MaxiCodeSteps.parse(datawords, mode);
  }

}
