/*
 * Runs DiffUtil over two list snapshots on the calling thread and sends only the resulting
 * inserts, removals, moves and changes to the adapter. compare decides whether two entries are the
 * same item, and equals decides whether a kept item's content changed.
 */
package com.evritix.reader.util

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets an adapter notify only the rows that changed between two lists.
 */
interface AutoUpdatableAdapter {
    fun <T> RecyclerView.Adapter<*>.autoNotify(old: List<T>, new: List<T>, compare: (T, T) -> Boolean) {
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size

            override fun getNewListSize() = new.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                compare(old[oldItemPosition], new[newItemPosition])

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                old[oldItemPosition] == new[newItemPosition]
        }).dispatchUpdatesTo(this)
    }
}
