/*
 * Inline helpers that bind a thread-local value to a coroutine context through kotlinx.coroutines,
 * and read the current thread's id.
 */
package app.filelock

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asContextElement as libAsContextElement

inline fun <T> ThreadLocal<T?>.asContextElement(value: T): CoroutineContext.Element =
    libAsContextElement(value = value)

@Suppress("NOTHING_TO_INLINE")
inline fun currentThreadId(): Long = Thread.currentThread().id
