/*
 * Encrypts a string with a key derived from a secret. encrypt hex-decodes the secret, buildKey
 * hashes it into a 16-byte key, and a cipher named by the hex-decoded algorithm field encrypts the
 * UTF-8 bytes, which are returned as Base64 with no line breaks. decodeHex serves both the key and
 * the algorithm name.
 */
package app.common.util

import android.util.Base64
import android.util.Log
import java.security.Key
import java.security.MessageDigest
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object CryptoHelper
{
    private var secretHex: String = "73616c61616d"
    private var algorithmHex: String = "414553"

    @JvmStatic
    fun encrypt(text: String, secret: String): String {
        var encodedString = ""

        try {
            // A non-empty secret is hex-decoded too, so callers must pass hex text; an empty one
            // falls back to the stored field.
            val keySource = if (secret != "") secret else secretHex

            val key = buildKey(decodeHex(keySource))
            val cipher = Cipher.getInstance(decodeHex(algorithmHex))
            cipher.init(Cipher.ENCRYPT_MODE, key)

            val finalMessage = text.toByteArray(charset("UTF-8"))
            encodedString = Base64.encodeToString(cipher.doFinal(finalMessage), Base64.NO_WRAP)

        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure the error is only logged and the initial empty string is returned.
            Log.e("CryptoHelper", "AESEncrypt failed, fix immediately! Cause: $e.")
        }

        return encodedString
    }

    @JvmStatic
    fun decodeHex(text: String) : String
    {
        // Each two hex digits become one char by code value, e.g. "41" is 65 and becomes 'A'.
        // Odd-length text throws on the last substring, and non-hex digits throw from toInt.
        val sb = StringBuilder()
        var i = 0
        while (i < text.length) {
            val output = text.substring(i, i + 2)
            val decimal = output.toInt(16)
            sb.append(decimal.toChar())
            i += 2
        }

        return sb.toString()
    }

    private fun buildKey(data: String): Key {

        val key = MessageDigest.getInstance("SHA-1").digest(data.toByteArray(charset("UTF-8")))
        // SHA-1 gives 20 bytes, and copyOf keeps the first 16 as the key.
        val key16 = Arrays.copyOf(key, 16)

        return SecretKeySpec(key16, decodeHex(algorithmHex))
    }

    // Writes each byte as two uppercase hex digits plus a space to standard output, then ends the
    // line.
    fun printBytes(hexstring: ByteArray) {

        for (i in hexstring.indices) {
            System.out.printf("%02X ", hexstring[i])
        }
        println()
    }
}
