/*
 * Wraps an optional local Article with an item type, so that a multi-type list adapter can choose
 * each row's layout.
 */
package com.evritix.reader.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class NewsItem(override val itemType: Int) : MultiItemEntity {

    var post: com.evritix.reader.data.local.Article? = null
    constructor(itemType: Int, post: com.evritix.reader.data.local.Article) : this(itemType) {
        this.post = post
    }

    /**
     * Type codes differ from HomeItem's: here ADS is 2, not 3.
     */
    companion object {
        val ONE = 1
        val ADS=2
    }

}
