package ui.text.style

import androidx.compose.ui.text.e_2
import precondition.PreconditionLogger
import y0.c_2
import y0.d_2
import y0.f_2
import y0.g_2
import y0.i_2
import y0.l_2
import y0.m_2
import z0.t_2

/**
 * Paragraph-level text settings. Equality, hashing and toString all cover the same nine
 * properties, so a new property must be added to each of them.
 */
class ParagraphStyle(
    val textAlign: g_2,
    val textDirection: i_2,
    val lineHeight: t_2,
    val textIndent: l_2?,
    val platformStyle: e_2?,
    val lineHeightStyle: f_2?,
    val lineBreak: d_2,
    val hyphens: c_2,
    val textMotion: m_2?
) {
    init {
        // a specified line height must not be negative
        if (lineHeight != t_2.b.a() && !(lineHeight.h() >= 0f)) {
            PreconditionLogger.fail("lineHeight can't be negative (${lineHeight.h()})")
        }
    }

    /**
     * Every property takes part, so two styles are equal only when all nine match.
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

    override fun hashCode(): Int {
        // Combined with the usual 31 multiplier. A null optional property contributes 0, so it
        // still shifts the result.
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

    override fun toString(): String {
        return "ParagraphStyle(textAlign=$textAlign, textDirection=$textDirection, " +
                "lineHeight=$lineHeight, textIndent=$textIndent, " +
                "platformStyle=$platformStyle, lineHeightStyle=$lineHeightStyle, " +
                "lineBreak=$lineBreak, hyphens=$hyphens, textMotion=$textMotion)"
    }
}
