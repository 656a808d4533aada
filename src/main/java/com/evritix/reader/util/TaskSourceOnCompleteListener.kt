package com.evritix.reader.util

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.CancellationException

/**
 * Forwards another task's outcome into a TaskCompletionSource.
 */
class TaskSourceOnCompleteListener<T>(private val taskSource: TaskCompletionSource<T>)
    : OnCompleteListener<T> {

    override fun onComplete(task: Task<T>) {
        if (task.isSuccessful) {
            taskSource.setResult(task.result)
        } else {
            // A cancelled task has no exception, so the source fails with a CancellationException.
            taskSource.setException(task.exception ?: CancellationException())
        }
    }
}
