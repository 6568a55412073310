package barcode.aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

public class AztecWriterTest {
    @Test
    public void shortTextBecomesCompactSymbolScaledAndCentred() {
        // "A" is a compact 15x15 symbol; at 45x40 the scale is min(3, 2) = 2, padding 7 and 5
        BitMatrix m = new AztecWriter().encode("A", BarcodeFormat.AZTEC, 45, 40);
        assertEquals(45, m.getWidth());
        assertEquals(40, m.getHeight());
        assertFalse(m.get(0, 0));
        // bull's-eye centre module (7,7) is dark, its first ring (8,7) light, second (9,7) dark
        assertTrue(m.get(7 + 14, 5 + 14) && m.get(7 + 15, 5 + 15));
        assertFalse(m.get(7 + 16, 5 + 14));
        assertTrue(m.get(7 + 18, 5 + 14));

        assertThrows(IllegalArgumentException.class,
                () -> new AztecWriter().encode("A", BarcodeFormat.QR_CODE, 45, 40));
    }
}
