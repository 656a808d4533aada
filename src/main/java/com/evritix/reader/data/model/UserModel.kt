package com.evritix.reader.data.model

/**
 * A profile as stored under users/<uid>.
 */
data class UserModel(
    val email: String? = null,
    val username: String? = null,
    val photo: String? = null,
    val bio: String? = null,
    val website: String? = null,
    val gender: String? = null
)
