package app.quran.audio

import logging.Logger
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream

/**
 * XORs each byte read with the key; a negative [limit] applies it to the whole stream,
 * otherwise only to the first [limit] bytes.
 */
class EntryInputStream(
    inputStream: InputStream?,
    private val encryptCode: ByteArray,
    private val limit: Int
) : BufferedInputStream(inputStream) {
    
    private var position = -1
    
    override fun close() {
        try {
            super.close()
        } catch (e: IOException) {
            Logger.error(e.message, EntryInputStream::class.java)
        }
    }
    
    override fun read(): Int {
        val value = super.read()
        return if (value < 0) {
            value
        } else {
            position++
            if (limit < 0 || position < limit) {
                val keySize = encryptCode.size
                val xorKey = encryptCode[position % keySize].toInt()
                value xor xorKey
            } else {
                value
            }
        }
    }
}
