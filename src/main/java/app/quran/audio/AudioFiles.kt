/*
 * Loads a whole file into memory and undoes its byte-wise XOR with encryptKey by passing every
 * byte through an XorOutputStream, since XORing twice with the same key restores the original.
 * readBytes delegates to readDecryptedFile, which opens the file and hands the stream to
 * decryptStream. The key settings and the last writer live in the companion, so they are
 * process-wide, and each read replaces encryptingWriter.
 */
package app.quran.audio

import android.util.Log
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class AudioFiles {
    
    private var isCancelled = false
    
    fun setCancelled(cancelled: Boolean) {
        Log.d("Quran", "set isCancelled: $cancelled")
        this.isCancelled = cancelled
    }
    
    companion object {
        const val BLOCK_SIZE = 8
        
        private var instance: AudioFiles? = null
        
        var encryptingWriter: XorOutputStream? = null
            private set
        
        /**
         * Stays -1 in this code, which makes XorOutputStream key every byte; with a 4-byte key,
         * for example, the fifth byte (position 4) uses encryptKey[0].
         */
        var encryptLimit = -1
            private set
        
        @JvmField
        var encryptKey: ByteArray = "KEY_PLACEHOLDER".toByteArray()
        
        @JvmStatic
        @Synchronized
        fun getOrCreateInstance(): AudioFiles? {
            if (instance == null) {
                instance = AudioFiles()
            }
            // Runs on every call, not only at creation, so any earlier cancellation is cleared for
            // the new caller.
            instance!!.setCancelled(false)
            return instance
        }
        
        @JvmStatic
        fun readBytes(path: String?): ByteArray? {
            return readDecryptedFile(path)
        }
        
        // Passes every byte of the stream through the XOR writer into memory
        private fun decryptStream(inputStream: InputStream): ByteArray {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val bufferedInputStream = BufferedInputStream(inputStream)
            
            // A fresh writer per call restarts the key position at 0. Its write skips the buffer
            // and goes straight to the byte array, so no flush is needed before toByteArray.
            encryptingWriter = XorOutputStream(byteArrayOutputStream, encryptLimit, encryptKey)
            
            while (true) {
                val nextByte = bufferedInputStream.read()
                if (nextByte == -1) break
                encryptingWriter!!.write(nextByte)
            }
            
            return (encryptingWriter!!.outputStream as ByteArrayOutputStream).toByteArray()
        }
        
        fun readDecryptedFile(path: String?): ByteArray? {
            var inputStream: InputStream? = null
            
            try {
                inputStream = FileInputStream(path)
                return decryptStream(inputStream)
            } catch (e: FileNotFoundException) {
                val message = e.message ?: e.toString()
                Log.e("", message)
                e.printStackTrace()
            } catch (e: IOException) {
                val message = e.message ?: e.toString()
                Log.e("", message)
                e.printStackTrace()
            } finally {
                try {
                    inputStream?.close()
                } catch (e1: Exception) {
                }
            }
            // Reached after an open or read failure has been logged, so callers get null rather
            // than an exception.
            return null
        }
    }
}
