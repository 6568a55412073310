/*
 * MutableInputSource starts at InputType.Touch, and setValue replaces the value. InputType values
 * print as their plain names.
 */
package input

import org.junit.Assert.assertEquals
import org.junit.Test

class InputSourceTest {

    @Test
    fun theSourceHoldsTheLastTypeSetAndTypesPrintTheirNames() {
        // The callback is a no-op, since the test reads only value.
        val source = MutableInputSource(callback = {})
        assertEquals(InputType.Touch, source.value)
        source.setValue(InputType.Keyboard)
        assertEquals(InputType.Keyboard, source.value)
        assertEquals("Touch Keyboard", "${InputType.Touch} ${InputType.Keyboard}")
    }
}
