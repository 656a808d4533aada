/*
 * Holds the author, featured-media and term lists read from a post's embedded JSON; only the media
 * list may be null.
 */
package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

data class Embedded(
    @SerializedName("author")
    val authorList: List<Author>,
    @SerializedName("wp:featuredmedia")
    val mediaList: List<Media>?,
    @SerializedName("wp:term")
    val kateList: List<List<KateName>>,
)
