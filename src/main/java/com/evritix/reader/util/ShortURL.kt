package com.evritix.reader.util

/**
 * Converts integers to and from short strings over a custom alphabet.
 */
object ShortURL {

    /**
     * BASE is 51. Example: 100 = 1*51 + 49 encodes to "3-", and decoding "3-" gives 1*51 + 49 =
     * 100.
     */
    private var ALPHABET = "23456789bcdfghjkmnpqrstvwxyzBCDFGHJKLMNPQRSTVWXYZ-_"
    private var BASE = ALPHABET.length

    fun encode(num: Int): String {
        var num = num
        val sb = StringBuilder()

        // Zero and negative numbers encode to an empty string.
        while (num > 0) {
            sb.insert(0, ALPHABET[num % BASE])
            num /= BASE
        }

        return sb.toString()
    }

    fun decode(string: String): Int {
        var result = 0
        for (s in string) {
            // A character outside the alphabet contributes -1; long strings overflow Int silently.
            result = result * BASE + ALPHABET.indexOf(s)
        }

        return result
    }
}
