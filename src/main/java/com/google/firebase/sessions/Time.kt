/*
 * Serializable millisecond timestamp that derives microseconds and whole seconds once at
 * construction, measures the gap to another Time as a Duration, and compares and hashes by
 * milliseconds alone.
 */
package com.google.firebase.sessions

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.serialization.Serializable

@Serializable
internal class Time(private val ms: Long) {
    // Declared in serial order: ms, us, seconds.
    val us: Long = ms * 1000
    /**
     * Integer division truncates, so 1999 ms gives 1 second.
     */
    val seconds: Long = ms / 1000

    fun durationSince(time: Time): Duration = (ms - time.ms).milliseconds

    override fun equals(other: Any?) = this === other || (other is Time && ms == other.ms)

    override fun hashCode() = ms.hashCode()

    override fun toString(): String = "Time(ms=$ms)"
}
