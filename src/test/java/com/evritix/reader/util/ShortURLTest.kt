/*
 * Checks that encode writes base-51 digits, with zero as the empty string, and that decode inverts
 * it for values up to Int.MAX_VALUE.
 */
package com.evritix.reader.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** ShortURL: base-51 encoding and its inverse. */
class ShortURLTest {
    @Test
    fun encodeAndDecodeAreInverses() {
        assertEquals("3-", ShortURL.encode(100)) // 1*51 + 49; ALPHABET[49] is "-"
        assertEquals(100, ShortURL.decode("3-"))
        assertEquals("", ShortURL.encode(0))
        for (n in listOf(1, 50, 51, 2600, 123456, Int.MAX_VALUE)) assertEquals(n, ShortURL.decode(ShortURL.encode(n)))
    }
}
