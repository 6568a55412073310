/*
 * Bundles Compose paragraph settings into one immutable holder: alignment, direction, line height,
 * indent, platform style, line-height style, line breaking, hyphenation and text motion. It
 * provides value equality, hashing and a readable string form. Construction checks that a
 * specified line height is not negative.
 */
package ui.text.style

import androidx.compose.ui.text.PlatformParagraphStyle
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.text.style.TextMotion
import androidx.compose.ui.unit.TextUnit
import precondition.PreconditionLogger

class ParagraphStyle(
    val textAlign: TextAlign,
    val textDirection: TextDirection,
    val lineHeight: TextUnit,
    val textIndent: TextIndent?,
    val platformStyle: PlatformParagraphStyle?,
    val lineHeightStyle: LineHeightStyle?,
    val lineBreak: LineBreak,
    val hyphens: Hyphens,
    val textMotion: TextMotion?
) {
    init {
        // a specified line height must not be negative
        if (lineHeight != TextUnit.Unspecified && !(lineHeight.value >= 0f)) {
            // Written as !(value >= 0f), so a NaN value fails as well. For example, -1.sp fails,
            // while 0.sp and Unspecified pass. The failure is reported through
            // PreconditionLogger.fail rather than thrown here.
            PreconditionLogger.fail("lineHeight can't be negative (${lineHeight.value})")
        }
    }

    /**
     * Compares all nine properties; nullable ones match only when both are null or both are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParagraphStyle) { return false }
        if (textAlign != other.textAlign) return false
        if (textDirection != other.textDirection) return false
        if (lineHeight != other.lineHeight) return false
        if (textIndent != other.textIndent) return false
        if (platformStyle != other.platformStyle) return false
        if (lineHeightStyle != other.lineHeightStyle) return false
        if (lineBreak != other.lineBreak) return false
        if (hyphens != other.hyphens) return false
        if (textMotion != other.textMotion) return false

        return true
    }

    /**
     * Folds the same nine properties in declaration order with multiplier 31, counting null as 0,
     * so equal styles give equal hashes.
     */
    override fun hashCode(): Int {
        var result = textAlign.hashCode()
        result = 31 * result + textDirection.hashCode()
        result = 31 * result + lineHeight.hashCode()
        result = 31 * result + (textIndent?.hashCode() ?: 0)
        result = 31 * result + (platformStyle?.hashCode() ?: 0)
        result = 31 * result + (lineHeightStyle?.hashCode() ?: 0)
        result = 31 * result + lineBreak.hashCode()
        result = 31 * result + hyphens.hashCode()
        result = 31 * result + (textMotion?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every property by name in declaration order.
     */
    override fun toString(): String {
        return "ParagraphStyle(textAlign=$textAlign, textDirection=$textDirection, " +
                "lineHeight=$lineHeight, textIndent=$textIndent, " +
                "platformStyle=$platformStyle, lineHeightStyle=$lineHeightStyle, " +
                "lineBreak=$lineBreak, hyphens=$hyphens, textMotion=$textMotion)"
    }
}
