package app.quran.audio

import java.io.BufferedOutputStream
import java.io.OutputStream

/**
 * Writes straight to the wrapped stream, XORing each byte with the key;
 * a [limit] of -1 applies it to every byte, otherwise only to the first [limit] bytes.
 */
class XorOutputStream(
    outputStream: OutputStream?,
    private val limit: Int,
    private val encryptCode: ByteArray
) : BufferedOutputStream(outputStream) {
    
    private var position = 0
    
    val outputStream: OutputStream
        get() = out
    
    override fun write(b: ByteArray, off: Int, len: Int) {
        for (i in off until off + len) {
            write(b[i].toInt())
        }
    }
    
    override fun write(data: Int) {
        if (limit == -1) {
            val keySize = encryptCode.size
            val xorKey = encryptCode[position % keySize].toInt()
            out.write(data xor xorKey)
            position++
        } else if (position < limit) {
            val keySize = encryptCode.size
            val xorKey = encryptCode[position % keySize].toInt()
            out.write(data xor xorKey)
            position++
        } else {
            out.write(data)
        }
    }
}
