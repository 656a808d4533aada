/*
 * Gson model that keeps only the numeric "id" field of a response.
 */
package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

data class CatSearchResponse(
    @SerializedName("id")
    val id: Long
)
