package precondition

/**
 * Fails a precondition: throws IllegalStateException with the given message.
 */
object PreconditionLogger {
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}
