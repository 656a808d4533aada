// Stand-in for Fast Android Networking's synchronous result (not served here).
package com.androidnetworking.common

import com.androidnetworking.error.ANError

class ANResponse<T>(val result: T?, val error: ANError?) {
    val isSuccess: Boolean get() = error == null
}
