// Stand-in for Fast Android Networking (not served here): the calls this app makes, done with
// OkHttp and Gson on the client given to initialize, callbacks on the main thread.
package com.androidnetworking

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.androidnetworking.common.ANRequest
import com.androidnetworking.interceptors.HttpLoggingInterceptor
import okhttp3.Call
import okhttp3.OkHttpClient

object AndroidNetworking {

    @Volatile
    var client: OkHttpClient = OkHttpClient()
        private set

    @Volatile
    var logLevel: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.NONE
        private set

    internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val running = mutableListOf<Pair<Any?, Call>>()

    fun initialize(context: Context, okHttpClient: OkHttpClient) {
        client = okHttpClient
    }

    /**
     * Only the level is stored here, and log writes one debug line per call at any level but NONE,
     * whereas the library adds a logging interceptor.
     */
    fun enableLogging(level: HttpLoggingInterceptor.Level) {
        logLevel = level
    }

    fun get(url: String) = ANRequest.Builder("GET", url)

    fun post(url: String) = ANRequest.Builder("POST", url)

    fun forceCancel(tag: Any) = cancelWhere { it == tag }

    fun cancelAll() = cancelWhere { true }

    private fun cancelWhere(test: (Any?) -> Boolean) {
        synchronized(running) {
            running.filter { test(it.first) }.forEach { it.second.cancel() }
        }
    }

    internal fun started(tag: Any?, call: Call) {
        synchronized(running) { running.add(tag to call) }
    }

    internal fun finished(call: Call) {
        synchronized(running) { running.removeAll { it.second === call } }
    }

    internal fun log(message: String) {
        if (logLevel != HttpLoggingInterceptor.Level.NONE) Log.d("AndroidNetworking", message)
    }
}
