/*
 * Bundles coroutine dispatchers for IO, main-thread and CPU work; each default can be replaced
 * through the constructor.
 */
package com.evritix.reader.app

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class AppDispatchers(
    val io: CoroutineDispatcher = Dispatchers.IO,
    val main: CoroutineDispatcher = Dispatchers.Main,
    val computation: CoroutineDispatcher = Dispatchers.Default
)
