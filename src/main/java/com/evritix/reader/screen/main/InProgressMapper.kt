package com.evritix.reader.screen.main

import androidx.arch.core.util.Function
import androidx.work.WorkInfo

// True while any tagged work is not yet finished.
internal object InProgressMapper : Function<MutableList<WorkInfo>?, Boolean> {
    /**
     * A null or empty list counts as not in progress, so a tag with no work gives false.
     */
    override fun apply(list: MutableList<WorkInfo>?): Boolean = list?.run {

        return@apply isNotEmpty() && any {
            !it.state.isFinished
        }
    } ?: false
}
