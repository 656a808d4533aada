package com.evritix.reader.data.model

/**
 * A category as the app keeps it: the WordPress category id and its name.
 */
data class CategoryItem(
    val id: Long,
    val name: String?
)
