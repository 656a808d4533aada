// Stand-in for Fast Android Networking's request and its builder (not served here): OkHttp does
// the call, Gson parses the body, callbacks come on the main thread unless the call was cancelled.
package com.androidnetworking.common

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class ANRequest private constructor(private val request: Request, private val tag: Any?) {

    class Builder(private val method: String, url: String) {
        private val url = url.toHttpUrl().newBuilder()
        private val form = FormBody.Builder()
        private var tag: Any? = null
        private var noCache = false

        fun addQueryParameter(key: String, value: String?) = apply {
            if (value != null) url.addQueryParameter(key, value)
        }

        fun addBodyParameter(key: String, value: String?) = apply {
            if (value != null) form.add(key, value)
        }

        fun setTag(tag: Any) = apply { this.tag = tag }

        // OkHttp has no request priorities; every request is queued alike.
        fun setPriority(priority: Priority) = this

        fun doNotCacheResponse() = apply { noCache = true }

        fun build(): ANRequest {
            val builder = Request.Builder().url(url.build())
            if (method == "POST") builder.post(form.build())
            if (noCache) builder.cacheControl(CacheControl.FORCE_NETWORK)
            return ANRequest(builder.build(), tag)
        }
    }

    fun <T> getAsObject(cls: Class<T>, listener: ParsedRequestListener<T>) {
        enqueue({ parse<T>(it, cls) }, listener::onResponse, listener::onError)
    }

    fun <T> getAsObjectList(cls: Class<T>, listener: ParsedRequestListener<out List<T>?>) {
        @Suppress("UNCHECKED_CAST")
        val target = listener as ParsedRequestListener<List<T>>
        val type = TypeToken.getParameterized(List::class.java, cls).type
        enqueue({ parse<List<T>>(it, type) }, target::onResponse, target::onError)
    }

    // Any HTTP status is a response here; only a failed call is an error.
    fun getAsOkHttpResponse(listener: OkHttpResponseListener) {
        enqueue({ it.newBuilder().body(it.body!!.bytes().toResponseBody(it.body!!.contentType())).build() },
            listener::onResponse, listener::onError)
    }

    fun <T> executeForObject(cls: Class<T>): ANResponse<T> {
        val call = AndroidNetworking.client.newCall(request)
        AndroidNetworking.started(tag, call)
        return try {
            ANResponse(call.execute().use { parse<T>(it, cls) }, null)
        } catch (e: ANError) {
            ANResponse(null, e)
        } catch (e: IOException) {
            ANResponse(null, ANError(e.message, cause = e))
        } finally {
            AndroidNetworking.finished(call)
        }
    }

    private fun <R> parse(response: Response, type: Type): R? {
        val body = response.body?.string().orEmpty()
        AndroidNetworking.log("${request.method} ${request.url} ${response.code}")
        if (!response.isSuccessful) throw ANError("HTTP ${response.code}", response.code, body)
        try {
            return gson.fromJson<R>(body, type)
        } catch (e: JsonParseException) {
            throw ANError("parseError", response.code, body, e)
        }
    }

    private fun <R> enqueue(read: (Response) -> R?, onResponse: (R?) -> Unit, onError: (ANError?) -> Unit) {
        val call = AndroidNetworking.client.newCall(request)
        AndroidNetworking.started(tag, call)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AndroidNetworking.log("${request.method} ${request.url} failed: ${e.message}")
                deliver(call) { onError(ANError(e.message, cause = e)) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val result = response.use(read)
                    deliver(call) { onResponse(result) }
                } catch (e: ANError) {
                    deliver(call) { onError(e) }
                } catch (e: IOException) {
                    deliver(call) { onError(ANError(e.message, cause = e)) }
                }
            }
        })
    }

    // The call stays cancellable until the main thread takes the result.
    private fun deliver(call: Call, callback: () -> Unit) {
        AndroidNetworking.mainHandler.post {
            AndroidNetworking.finished(call)
            // A cancelled call gets no callback at all here, whereas the library reports a cancel
            // through onError.
            if (!call.isCanceled()) callback()
        }
    }

    private companion object {
        val gson = Gson()
    }
}
