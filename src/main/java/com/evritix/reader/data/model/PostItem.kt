/*
 * Maps one post from JSON, including its category ids and its embedded data. Only id can be
 * reassigned.
 */
package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

data class PostItem(
    @SerializedName("title")
    val title: RenderedTitle?,
    @SerializedName("content")
    val content: RenderedContent?,
    @SerializedName("date")
    val date: String?,
    @SerializedName("categories")
    val categories: ArrayList<Int> = arrayListOf(),
    @SerializedName("_embedded")
    val embedded: Embedded?,
    @SerializedName("link")
    val link: String?,
    @SerializedName("id")
    var id: Int?
)
