/*
 * Holds one nullable name; the home list fills it with a post's first category name.
 */
package com.evritix.reader.data.local

data class Source(val name: String?)
