/*
 * Counts active holders under the object's monitor: acquire admits a holder only while the closed
 * flag is unset, and release lowers the count.
 */
package app.filelock

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class CloseGuard(private val closeAction: () -> Unit) {

    private val count = AtomicInteger(0)
    private val closed = AtomicBoolean(false)
    private val isClosed get() = closed.get()

    fun acquire(): Boolean = synchronized(this) {
        when (isClosed) {
            true -> false
            false -> {
                count.incrementAndGet()
                true
            }
        }
    }

    fun release() = synchronized(this) {
        // A release without a matching acquire leaves the count at -1 and throws; the decrement is
        // not undone.
        if (count.decrementAndGet() < 0) {
            throw IllegalStateException("Unbalanced call to unblock() detected.")
        }
    }
}
