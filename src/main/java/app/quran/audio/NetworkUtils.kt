/*
 * Measures free bytes on the app's internal files directory and on primary external storage
 * through StatFs, as block size times available blocks. It flags the external side against fixed
 * megabyte floors.
 */
package app.quran.audio

import android.content.Context
import android.os.Environment
import android.os.StatFs

abstract class NetworkUtils {
    
    companion object {
        @JvmField
        var minInternalSpace = (30 * 1024 * 1024).toLong() // 30 mb
        @JvmField
        var minExternalSpace = (30 * 1024 * 1024).toLong() // 30 mb
        
        @JvmStatic
        fun getInternalAvailableBytes(context: Context): Long {
            val internalFileDir = context.filesDir
            val stat = StatFs(internalFileDir.path)
            return stat.blockSizeLong * stat.availableBlocksLong
        }
        
        @JvmStatic
        fun isExternalStorageLow(): Boolean {
            // Integer division floors the value, so 5.9 MB free becomes 5 and counts as low, while
            // 6 MB does not.
            val availMB = getExternalAvailableBytes() / (1024 * 1024)
            return availMB <= 5 // 5 MB
        }
        
        @JvmStatic
        fun isExternalStorageCritical(): Boolean {
            val availMB = getExternalAvailableBytes() / (1024 * 1024)
            // Because the value is floored the same way, anything under 2 MB free counts as
            // critical.
            return availMB <= 1 // 1 MB
        }
        
        fun getExternalAvailableBytes(): Long {
            val externalFileDir = Environment.getExternalStorageDirectory()
            val stat = StatFs(externalFileDir.path)
            return stat.availableBlocksLong * stat.blockSizeLong
        }
    }
}
