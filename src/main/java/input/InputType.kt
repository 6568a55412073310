/*
 * Wraps an Int as a type-safe input kind: 1 prints as Touch, 2 as Keyboard, and any other value as
 * Error.
 */
package input

/**
 * Represent the type of input being used.
 */
@kotlin.jvm.JvmInline
value class InputType internal constructor(private val value: Int) {
    override fun toString() = when (this) {
        Touch -> "Touch"
        Keyboard -> "Keyboard"
        else -> "Error"
    }

    companion object {
        val Touch: InputType = InputType(1)

        val Keyboard: InputType = InputType(2)

    }
}
