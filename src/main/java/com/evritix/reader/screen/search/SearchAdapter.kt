/*
 * Backs the search result list. setItems replaces the list, and the observable delegate hands the
 * old and new lists to autoNotify, matching items by id. Each row inflates item_search into a
 * SearchVH bound to the post at its position.
 */
package com.evritix.reader.screen.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evritix.reader.R
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.util.AutoUpdatableAdapter

import kotlin.properties.Delegates

class SearchAdapter : RecyclerView.Adapter<SearchVH>(), AutoUpdatableAdapter {

    /**
     * Created from the first parent's context on the first onCreateViewHolder call and reused for
     * every later row.
     */
    lateinit var inflater: LayoutInflater
    /**
     * Every assignment, including an identical list, runs autoNotify with old and new contents,
     * where items with equal id count as the same item.
     */
    private var itemList: List<PostItem> by Delegates.observable(emptyList()) { _, old, new ->
        autoNotify(old, new) { o, n -> o.id == n.id }
    }

    fun setItems(itemList: List<PostItem>) {
        this.itemList = itemList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchVH {
        if (this::inflater.isInitialized.not()) {
            inflater = LayoutInflater.from(parent.context)
        }

        return SearchVH(
            inflater.inflate(R.layout.item_search, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SearchVH, position: Int) {
        holder.bind(itemList[position])
    }

    override fun getItemCount() = itemList.size
}
