/*
 * Sets up process-wide services when the application starts. attachBaseContext runs before
 * onCreate, so MultiDex is installed before any other library loads. onCreate then starts, in this
 * order, the Facebook app-events logger, Koin dependency injection and ads, the signing-key hash
 * log, the HTTP client behind AndroidNetworking, the default font and Crashlytics through Fabric.
 * Each step is a private method called once, with no state shared between them.
 */
package com.evritix.reader.app

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.interceptors.HttpLoggingInterceptor
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.facebook.appevents.AppEventsLogger
import com.evritix.reader.R
import com.evritix.reader.di.Injection
import com.evritix.reader.util.AdsManager

import io.fabric.sdk.android.Fabric
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.security.MessageDigest
import java.util.Arrays
import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Protocol

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

import timber.log.Timber

class App : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        AppEventsLogger.activateApp(this)
        showDebugDBAddressLogToast(this)
        initInjector()
        printHash()
        initNetworking()
        initLogger()
        initFont()
        initFabric()
    }

    private fun initInjector() {
        // Koin keeps one global context, so this must run only once per process; a second
        // startKoin call throws.
        startKoin { androidContext(this@App); modules(Injection.inject()) }
        AdsManager.initAds(this)
    }

    private fun initNetworking() {

        // Allows HTTP/1.1 only. With zero idle connections and a one-nanosecond keep-alive, no
        // connection is reused between calls. Failed connections are retried, connects time out
        // after 30 s and reads after 120 s.
        val okHttpClient = OkHttpClient.Builder()
            .protocols(Arrays.asList(Protocol.HTTP_1_1))
            .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
            .retryOnConnectionFailure(true)
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(120000, TimeUnit.MILLISECONDS)
            .build()

        AndroidNetworking.initialize(this, okHttpClient)
        // BASIC logs only the request and response lines, with no headers or bodies.
        AndroidNetworking.enableLogging(HttpLoggingInterceptor.Level.BASIC)
    }

    private fun initFabric() {
        // disabled(false) keeps crash reporting on for every build type.
        val crashlyticsCore = CrashlyticsCore.Builder()
            .disabled(false)
            .build()

        Fabric.with(this, Crashlytics.Builder().core(crashlyticsCore).build())
    }

    private fun initFont() {
        // Calligraphy hooks view inflation through ViewPump. Views use OpenSans-Regular.ttf from
        // assets unless a fontPath attribute in the layout names another font.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("OpenSans-Regular.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )
    }

    private fun showDebugDBAddressLogToast(context: Context) {
    }

    override fun attachBaseContext(base: Context) {
        // Must come before super so classes in the secondary dex files can be loaded.
        MultiDex.install(base)
        super.attachBaseContext(base)
    }

    private fun printHash() {
        // If the package cannot be found, the exception is swallowed and nothing is logged.
        try {
            val info = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
            // orEmpty turns a null signatures array into zero iterations.
            for (signature in info.signatures.orEmpty()) {
                // A new digest for each signature keeps one certificate's bytes out of the next
                // hash. "SHA" selects SHA-1.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                // Logs only if a Timber tree is already planted when this runs.
                if (Timber.treeCount() > 0) {
                    Timber.i(
                        "KEYHASH : ${Base64.encodeToString(md.digest(), Base64.DEFAULT)}"
                    )
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {

        }
    }

    private fun initLogger() {
    }

}
