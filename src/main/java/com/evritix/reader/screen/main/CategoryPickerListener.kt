/*
 * Reacts to a choice in the category picker by starting CategoryActivity from the picker fragment.
 * The chosen category's id and name are passed as the "categoryId" and "categoryName" extras, and
 * requestType is ignored.
 */
package com.evritix.reader.screen.main

import android.content.Intent
import com.evritix.reader.screen.categorylist.CategoryActivity
import com.evritix.reader.widget.itempicker.Selection
import com.evritix.reader.widget.itempicker.SelectionPicker

class CategoryPickerListener(private val picker: SelectionPicker) :
    SelectionPicker.SelectCategoryListener {

    override fun onSelectedCategory(selected: Selection, requestType: Int) {
        picker.startActivity(
            Intent(picker.activity, CategoryActivity::class.java).apply {
                putExtra("categoryId", selected.name.id)
                putExtra("categoryName", selected.name.name)
            }
        )
    }
}
