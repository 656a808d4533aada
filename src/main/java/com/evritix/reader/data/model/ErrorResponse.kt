/*
 * Carries an error's code and message text, both declared as non-null strings.
 */
package com.evritix.reader.data.model

data class ErrorResponse(
    val code: String,
    val message: String
)
