package com.evritix.reader.util

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * Forwards another task's outcome into a TaskCompletionSource.
 */
class TaskSourceOnCompleteListener<T>(private val taskSource: TaskCompletionSource<T>)
    : OnCompleteListener<T> {

    override fun onComplete(task: Task<T>) {
        if (task.isSuccessful) {
            taskSource.setResult(task.result)
        } else {
            // A failed task without an exception throws here instead of completing the source.
            taskSource.setException(task.exception ?: throw NullPointerException())
        }
    }
}
