/*
 * Wraps the rendered title string, read from the JSON key "rendered"; the string may be null.
 */
package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

data class RenderedTitle(
    @SerializedName("rendered")
    val rendered: String?
)
