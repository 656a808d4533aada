/*
 * Holds the source URL of one media item, which may be null.
 */
package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

data class Media(
    @SerializedName("source_url")
    val sourceUrl: String?
)
