package input

/**
 * Tells which type of input is in use.
 */
interface InputSource {
    val value: InputType
}
