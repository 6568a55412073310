/*
 * Keeps distinct longs in insertion order in a growable array, where size marks how many leading
 * slots are in use. add checks contains before appending through setAt, and both removals shift
 * later elements left to close the gap. clear only resets size, keeping the capacity.
 */
package app.collections

import androidx.compose.ui.input.pointer.PointerId
import kotlin.math.max

public class LongSet {
    private var values: LongArray
    var size: Int = 0
        private set


    // Grows the backing array to at least minSize, doubling when possible.
    private fun grow(minSize: Int): LongArray {
        val oldSize = values.size
        // E.g. capacity 2 and setAt(2) call grow(3), giving max(3, 4) = 4 slots; copyOf pads the
        // new slots with zeros.
        val newSize = max(minSize, oldSize * 2)
        val newValues = values.copyOf(newSize)
        values = newValues
        return newValues
    }


    init {
        values = LongArray(2)
    }

    fun add(value: Long): Boolean {
        if (!contains(value)) {
            setAt(size, value)
            return true
        } else {
            return false
        }
    }

    fun remove(value: Long): Boolean {
        var index = -1
        for (i in 0 until size) {
            if (value == values[i]) {
                index = i
                break
            }
        }
        if (index != -1) {
            for (i in index until size - 1) values[i] = values[i + 1]
            size--
            return true
        }
        return false
    }


    fun removeAt(index: Int): Boolean {
        if (index < size) {
            for (i in index until size - 1) values[i] = values[i + 1]
            size--
            return true
        }
        return false
    }

    operator fun get(index: Int): Long = PointerId(values[index]).value

    fun setAt(index: Int, value: Long) {
        // Writing past size extends size to index + 1, so any slots in between become part of the
        // set with whatever they held; setAt does not check for duplicates.
        val backing = if (index >= values.size) grow(index + 1) else values
        backing[index] = value
        if (index >= size) size = index + 1
    }

    fun contains(value: Long): Boolean {
        for (i in 0 until size) {
            if (values[i] == value) return true
        }
        return false
    }

    val isEmpty: Boolean get() = size == 0

    fun clear() {
        size = 0
    }
}
