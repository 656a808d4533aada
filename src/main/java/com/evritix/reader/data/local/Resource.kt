package com.evritix.reader.data.local

/**
 * Outcome of a load: the data, or the exception that stopped it.
 */
sealed class Resource<out T> {
    data class Success<out T>(val data: T) : Resource<T>()
    /**
     * As Resource<Nothing>, one Error fits any Resource<T> through the out variance.
     */
    data class Error(val exception: Exception) : Resource<Nothing>()
}
