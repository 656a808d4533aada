/*
 * Pairs a term's numeric id with its name, both read from JSON.
 */
package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

data class KateName(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val katName: String

)
