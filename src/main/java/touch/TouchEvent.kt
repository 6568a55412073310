package touch

/**
 * The timing of a touch event: when its gesture went down and when this event happened.
 */
interface TouchEvent {
    val downTime: Long
    val eventTime: Long
}
