package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

/**
 * The category menu: its items.
 */
data class CategoryResponse(
    @SerializedName("items")
    val items: List<ItemCategory>
)
