/*
 * Gson model that keeps only the "name" field of a JSON author object.
 */
package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

data class Author(
    @SerializedName("name")
    val name: String?
)
