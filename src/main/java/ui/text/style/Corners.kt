/*
 * Groups four nullable c1_2 values, one per corner, with value-based equality and hashing.
 */
package ui.text.style

import ui.text.style.c1_2

class Corners(
    val topStart: c1_2?,
    val topEnd: c1_2?,
    val bottomEnd: c1_2?,
    val bottomStart: c1_2?
) {
    /**
     * Two instances are equal only when all four corners match, and a null corner matches only
     * null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Corners) return false
        if (topStart != other.topStart) return false
        if (topEnd != other.topEnd) return false
        if (bottomEnd != other.bottomEnd) return false
        if (bottomStart != other.bottomStart) return false
        return true
    }

    /**
     * Combines the corner hashes in field order with multiplier 31, counting null as 0, so
     * instances that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result = topStart?.hashCode() ?: 0
        result = 31 * result + (topEnd?.hashCode() ?: 0)
        result = 31 * result + (bottomEnd?.hashCode() ?: 0)
        result = 31 * result + (bottomStart?.hashCode() ?: 0)
        return result
    }
}
