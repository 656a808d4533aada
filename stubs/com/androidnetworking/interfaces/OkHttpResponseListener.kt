// Stand-in for Fast Android Networking's raw-response callback (not served here).
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError
import okhttp3.Response

interface OkHttpResponseListener {
    fun onResponse(response: Response?)
    fun onError(anError: ANError?)
}
