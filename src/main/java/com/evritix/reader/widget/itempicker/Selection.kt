/*
 * Wraps each category item in a selected flag that starts false, so the picker list can mark the
 * chosen one.
 */
package com.evritix.reader.widget.itempicker

import com.evritix.reader.data.model.CategoryItem

data class Selection(
    val name: CategoryItem,
    var isSelected: Boolean = false
) {

    companion object {
        /**
         * Keeps the input order, and an empty list gives an empty result.
         */
        fun toSelection(list: List<CategoryItem>) : List<Selection> {
            val ret = mutableListOf<Selection>()
            list.map {
                ret.add(Selection(it))
            }
            return ret
        }
    }
}
