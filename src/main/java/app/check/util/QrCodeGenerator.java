/*
 * Turns text into a black-and-white QR code Bitmap with ZXing, encoding a compressed form of the
 * text rather than the text itself. Blank text or any failure gives null.
 */
package app.check.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.util.android.ActivityUtilsKt;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import kotlin.text.StringsKt;

import timber.log.Timber;

public final class QrCodeGenerator {
  public static final Bitmap generateQrCode(String content, int width, int height) {
    if (StringsKt.isBlank(content)) {
      return null;
    } else {
      try {
        Map hints = new EnumMap(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Both the full content and its compressed form go to the debug log.
        Timber.d("original content = " + content);
        int numOriginal = content.length();
        Timber.d("original content length = " + numOriginal);
        String compressed = ActivityUtilsKt.compress(content);
        Timber.d("compressed content = " + compressed);
        int numCompressed = compressed.length();
        Timber.d("compressed content length = " + numCompressed);
        // The QR code holds the compressed string, not the original content.
        BitMatrix matrix = (new MultiFormatWriter()).encode(compressed, BarcodeFormat.QR_CODE, width, height, hints);
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];

        for (int y = 0; y < matrixHeight; ++y) {
          // Pixels are stored row by row. With a 200-wide matrix, module (5, 2) lands at index 2 *
          // 200 + 5 = 405.
          int offset = y * matrixWidth;

          for (int x = 0; x < matrixWidth; ++x) {
            pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
          }
        }

        // The bitmap takes the matrix's own size, read back from the BitMatrix.
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
      } catch (Exception ex) {
        Timber.e(ex, "generate qr code");
        return null;
      }
    }
  }
}
