// Stand-in for Fast Android Networking's error (not served here): errorCode is the HTTP status,
// 0 when there was no response.
package com.androidnetworking.error

class ANError(
    message: String?,
    val errorCode: Int = 0,
    val errorBody: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
