/*
 * Gives view models a coroutine scope on the app's main dispatcher under one Job, and onCleared
 * cancels that Job so coroutines launched from this scope stop.
 */
package com.evritix.reader.screen.base

import androidx.lifecycle.ViewModel
import com.evritix.reader.app.AppDispatchers
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class BaseViewModel(val dispatchers: AppDispatchers) : ViewModel(), CoroutineScope {
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = dispatchers.main + job

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }
}
