/*
 * Encodes a string as an Aztec barcode and scales it into a bit matrix at least as large as the
 * requested size. The five-argument encode reads charset, error-correction level and layer count
 * from the hints map, falling back to ISO-8859-1, 33 and 0. It then hands the string's bytes to
 * the ZXing Encoder. renderMatrix copies each module of the encoder's matrix into a square block
 * of whole-pixel size, centred in the output.
 */
package barcode.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.encoder.Encoder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.common.BitMatrix;

public final class AztecWriter implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        // Passes null hints, so every default in the five-argument overload applies.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) {
        Charset charset = null;
        int errorCorrectionLevel = 33;
        int layers = 0;

        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // The hint value is turned into a string first, so either a Charset or its name
                // works; an unknown name makes Charset.forName throw.
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // Hint values are parsed from their string form, so an Integer or a numeric String
                // both work; anything else throws NumberFormatException.
                errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        if (charset == null) {
            charset = StandardCharsets.ISO_8859_1;
        }

        return encodeAztec(contents, format, width, height, charset, errorCorrectionLevel, layers);
    }

    private static BitMatrix encodeAztec(String contents, BarcodeFormat format,
                                         int width, int height, Charset charset,
                                         int errorCorrectionLevel, int layers) {

        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }

        // String.getBytes with a Charset replaces characters the charset cannot map instead of
        // rejecting them, so the symbol may not hold the exact input.
        AztecCode aztec = Encoder.encode(
                contents.getBytes(charset),
                errorCorrectionLevel,
                layers);

        return renderMatrix(aztec, width, height);
    }

    private static BitMatrix renderMatrix(AztecCode aztec, int width, int height) {
        BitMatrix input = aztec.getMatrix();

        if (input == null) {
            throw new IllegalStateException();
        }

        int sourceWidth = input.getWidth();
        int sourceHeight = input.getHeight();

        // A requested size smaller than the symbol is raised to the symbol's size, so the scale
        // below is never under 1; for example, a 23-module symbol asked for at 10x10 yields a
        // 23x23 output.
        int targetWidth = Math.max(width, sourceWidth);
        int targetHeight = Math.max(height, sourceHeight);

        // The smaller ratio keeps modules square: a 23x23 symbol into 100x60 gives min(4, 2) = 2.
        int scale = Math.min(targetWidth / sourceWidth,
                targetHeight / sourceHeight);

        // Leftover pixels are split for centring: with width 100 and scale 2, (100 - 46) / 2 = 27
        // on the left, and an odd remainder puts the extra pixel on the right.
        int leftPadding = (targetWidth - sourceWidth * scale) / 2;
        int topPadding = (targetHeight - sourceHeight * scale) / 2;

        BitMatrix output = new BitMatrix(targetWidth, targetHeight);

        // Each source module maps to a scale-by-scale block at the padded offset; only set modules
        // are drawn, because a new BitMatrix starts all clear.
        for (int y = 0, yOutput = topPadding; y < sourceHeight; y++, yOutput += scale) {
            for (int x = 0, xOutput = leftPadding; x < sourceWidth; x++, xOutput += scale) {
                if (input.get(x, y)) {
                    output.setRegion(xOutput, yOutput, scale, scale);
                }
            }
        }

        return output;
    }

}
