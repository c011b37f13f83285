/*
 * Decodes PNG MaxiCode symbols with MaxiCodeReader and checks their text, format and reported
 * mode. It then checks the exception for each failure case: no pure-barcode hint, a blank image,
 * an unsupported mode, and damage beyond error correction. The helpers load a classpath image,
 * binarize it with HybridBinarizer, and decode with the PURE hint.
 */
package barcode.maxicode;

import static org.junit.Assert.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Test;

// The symbols in src/test/resources/barcode/maxicode were made with zint (see README.txt there).
public class MaxiCodeReaderTest {

  /**
   * Without this hint, decode throws NotFoundException even with TRY_HARDER, as the second test
   * shows.
   */
  private static final Map<DecodeHintType,?> PURE = Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE);

  private static BufferedImage image(String name) throws Exception {
    return ImageIO.read(MaxiCodeReaderTest.class.getResource(name + ".png"));
  }

  private static BinaryBitmap bitmap(BufferedImage image) {
    return new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
  }

  private static Result read(String name) throws Exception {
    return new MaxiCodeReader().decode(bitmap(image(name)), PURE);
  }

  @Test
  public void readsZintSymbolsOfModesTwoToFive() throws Exception {
    // Each row holds the resource name, the expected text with its control characters kept, and
    // the mode the reader reports as ERROR_CORRECTION_LEVEL metadata.
    String[][] cases = {
      {"mode2", "[)>\u001E01\u001D96152382802\u001D840\u001D001\u001D1Z00004951\u001DUPSN\u001D06X610", "2"},
      {"mode3", "B1050 \u001D056\u001D999\u001DParcel for Mode 3", "3"},
      {"mode4", "Hello MaxiCode 4", "4"},
      {"mode5", "Mode 5 secret", "5"},
    };
    for (String[] c : cases) {
      Result result = read(c[0]);
      // The resource name is the assertion message, so a failure names the symbol that broke.
      assertEquals(c[0], c[1], result.getText());
      assertEquals(BarcodeFormat.MAXICODE, result.getBarcodeFormat());
      assertEquals(c[2], result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
    }
  }

  @Test
  public void reportsMissingHintBlankImageUnknownModeAndDamage() throws Exception {
    MaxiCodeReader reader = new MaxiCodeReader();
    BinaryBitmap symbol = bitmap(image("mode4"));
    assertThrows(NotFoundException.class, () -> reader.decode(symbol));
    assertThrows(NotFoundException.class, () -> reader.decode(symbol, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)));

    // A 40 by 40 all-white image has no dark modules, so decoding throws NotFoundException even
    // with the hint.
    int[] white = new int[40 * 40];
    Arrays.fill(white, 0xFFFFFF);
    BinaryBitmap blank = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(40, 40, white)));
    assertThrows(NotFoundException.class, () -> reader.decode(blank, PURE));

    // mode6 is located and read, but its mode is rejected with FormatException.
    assertThrows(FormatException.class, () -> read("mode6"));

    // Whites out a band of modules well inside the bounding box, past what Reed-Solomon corrects.
    BufferedImage damaged = image("mode4");
    Graphics2D g = damaged.createGraphics();
    g.setColor(Color.WHITE);
    // The white rectangle starts at x 20, y 10 and is 110 pixels wide and 30 high.
    g.fillRect(20, 10, 110, 30);
    g.dispose();
    assertThrows(ChecksumException.class, () -> reader.decode(bitmap(damaged), PURE));
  }

}
