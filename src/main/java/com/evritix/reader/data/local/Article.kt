package com.evritix.reader.data.local

/**
 * One row of the home list; id is the post it opens.
 */
data class Article(
    val id: Int?,
    val title: String?,
    val source: Source?,
    val urlToImage: String?
)
