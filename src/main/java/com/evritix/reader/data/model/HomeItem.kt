/*
 * Wraps an optional PostItem with an item type, so that a multi-type list adapter can choose a
 * layout for each row.
 */
package com.evritix.reader.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class HomeItem(override val itemType: Int) : MultiItemEntity {

    /**
     * Stays null when only the item type is given.
     */
    var post: PostItem? = null
    constructor(itemType: Int, post: PostItem) : this(itemType) {
        this.post = post
    }

    companion object {
        val ONE = 1
        val TWO = 2
        val ADS=3
    }

}
