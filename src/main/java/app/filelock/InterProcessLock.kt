/*
 * Serializes work on one file name. Threads of this process share one ReentrantLock per name, and
 * when useFileLock is set a LockFile also keeps other processes out. withLock takes the thread
 * lock first and the file lock second, then releases the file lock after onLocked, even when
 * onLocked throws.
 */
package app.filelock

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class InterProcessLock(
    filename: String,
    useFileLock: Boolean
) {

    private val lock: ReentrantLock = getLock(filename)
    private val fileLock: LockFile? = if (useFileLock) {
        createFileLock(filename)
    } else {
        null
    }

    fun <T> withLock(onLocked: () -> T, onLockError: (Throwable) -> Nothing): T =
        lock.withLock {
            // Failures while taking the file lock go to onLockError; failures in onLocked propagate
            try {
                fileLock?.acquire()
            } catch (e: Throwable) {
                onLockError(e)
            }
            try {
                onLocked()
            } finally {
                fileLock?.release()
            }
        }

    companion object {
        /**
         * Entries are never removed, so every instance created for the same name shares one lock.
         */
        private val locks = mutableMapOf<String, ReentrantLock>()

        @Synchronized
        private fun getLock(filename: String): ReentrantLock {
            return locks.getOrPut(filename) { ReentrantLock() }
        }

        private fun createFileLock(filename: String) = LockFile(filename)
    }
}
