// Stand-in for Fast Android Networking's logging switch (not served here): only the levels.
package com.androidnetworking.interceptors

/**
 * Only the levels; unlike the library's class, this is no OkHttp interceptor.
 */
class HttpLoggingInterceptor {
    enum class Level { NONE, BASIC, HEADERS, BODY }
}
