/*
 * Maps one post from JSON. Every field except content is nullable, and embedded holds the post's
 * author, media and term lists.
 */
package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

data class PostDataItem(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("title")
    val title: RenderedTitle?,
    @SerializedName("date")
    val date: String?,
    @SerializedName("link")
    val link: String?,
    @SerializedName("_embedded")
    val embedded: Embedded?,
    @SerializedName("content")
    val content: RenderedContent
)
