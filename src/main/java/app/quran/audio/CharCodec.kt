/*
 * Builds a new array in which each character's code is 97 lower, and leaves the input array
 * unchanged.
 */
package app.quran.audio

object CharCodec {

    private var prefixHex: String = "414553"

    private var suffixHex: String = "73616c61616d"

    //'a' -> 0
    @JvmStatic
    fun shiftChars(input: CharArray): CharArray {
        val result = CharArray(input.size)
        for (i in input.indices) {
            // Codes below 97 wrap around, so 'A' (65) becomes code 65504.
            val shifted = input[i] - 97
            result[i] = shifted
        }
        return result
    }
}
