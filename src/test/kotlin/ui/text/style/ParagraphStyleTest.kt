/*
 * ParagraphStyle equality, hashCode and the check on line height.
 */
package ui.text.style

import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ParagraphStyleTest {

    /**
     * Builds a ParagraphStyle whose arguments are fixed apart from line height and alignment. Any
     * two styles it builds therefore differ only in those two values.
     */
    private fun style(lineHeight: Float, align: TextAlign = TextAlign.Start) = ParagraphStyle(
        align, TextDirection.Ltr, lineHeight.sp, null, null, null, LineBreak.Simple, Hyphens.None, null
    )

    @Test
    fun equalStylesMatchAndANegativeLineHeightIsRefused() {
        assertEquals(style(20f), style(20f))
        // Equal styles must also give equal hash codes, or they would behave wrongly as map keys.
        assertEquals(style(20f).hashCode(), style(20f).hashCode())
        assertNotEquals(style(20f), style(20f, TextAlign.Center))
        // A negative line height is rejected at construction, so style(-1f) throws before any
        // comparison is made.
        assertThrows(IllegalStateException::class.java) { style(-1f) }
    }
}
