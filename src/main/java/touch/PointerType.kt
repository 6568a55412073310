package touch

@JvmInline
value class PointerType internal constructor(private val value: Int) {
    companion object {
        /**
         * Represents an unknown input
         */
        val Unknown: PointerType = PointerType(0)

        /**
         * Represents a pen input
         */
        val Stylus: PointerType = PointerType(1)

        /**
         * Represents a mouse input
         */
        val Mouse: PointerType = PointerType(2)

        /**
         * Represents a finger input
         */
        val Touch: PointerType = PointerType(3)
    }
}
