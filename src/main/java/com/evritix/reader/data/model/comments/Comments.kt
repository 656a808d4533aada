/*
 * Gson model of one WordPress comment. Each field maps to the JSON name in its annotation, and the
 * body stays as rendered HTML inside the nested Content.
 */
package com.evritix.reader.data.model.comments

import com.google.gson.annotations.SerializedName

/**
 * A WordPress comment; parent is 0 for a top-level comment.
 */
data class Comments(
    @SerializedName("id")
    val id: Int,
    @SerializedName("parent")
    val parent: Int,
    @SerializedName("date")
    val date: String,
    @SerializedName("author_name")
    val authorName: String,
    @SerializedName("content")
    val content: Content
) {
    data class Content(
        @SerializedName("rendered")
        val rendered: String
    )
}
