/*
 * Wraps the rendered content string, read from the JSON key "rendered"; the string may be null.
 */
package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

data class RenderedContent(
    @SerializedName("rendered")
    val rendered: String?
)
