/*
 * Holds an exclusive lock on a sibling ".lck" file through a FileChannel. acquire blocks until the
 * lock is granted and does nothing while a channel is already held. release closes the channel,
 * which drops the lock.
 */
package app.filelock

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel

class LockFile(filename: String) {

    private val path = "$filename.lck"
    private var channel: FileChannel? = null

    fun acquire() {
        if (channel != null) {
            return
        }

        try {
            val file = File(path)
            file.parentFile?.mkdirs()
            channel = FileOutputStream(File(path)).channel
            channel?.lock()
        } catch (e: Throwable) {
            channel?.close()
            // Clearing the field lets a later acquire try again instead of returning early.
            channel = null
            throw IllegalStateException("Unable to lock file: '$path'.", e)
        }
    }

    fun release() {
        val channel = channel ?: return
        try {
            channel.close()
        } finally {
            this.channel = null
        }
    }
}
