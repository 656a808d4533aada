/*
 * Pairs a State with optional data and an optional error message.
 */
package com.evritix.reader.util

data class VMState<T>(val state: State, val data: T? = null, val message: String? = null)
