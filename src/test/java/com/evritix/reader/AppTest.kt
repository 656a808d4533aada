package com.evritix.reader

import android.app.Application
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import com.androidnetworking.AndroidNetworking
import com.evritix.reader.data.local.SharedPrefApi
import com.evritix.reader.util.localPrefs
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import wordpress.WordPressServer
import java.util.concurrent.TimeUnit

/**
 * Runs each test against the real App from the manifest and the WordPress stand-in, set up as a
 * device would have it (WorkManager and Facebook initialised); static state is reset afterwards.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var app: Application
    protected lateinit var wp: WordPressServer

    @Before
    fun startSite() {
        app = RuntimeEnvironment.getApplication()
        wp = WordPressServer().start()
        // Every AndroidNetworking request goes to wp through its client.
        AndroidNetworking.initialize(app, wp.client())
        // WorkManager, its constraint trackers and the EventBus are static: drop the previous test's
        // (they hold its app and its screens); a device's network is validated, which CONNECTED
        // needs from API 26.
        WorkManagerImpl.setDelegate(null)
        // Private fields read by name; a rename in those libraries breaks this.
        for ((c, f) in listOf(WorkManagerImpl::class.java to "sDefaultInstance", Trackers::class.java to "sInstance",
                EventBus::class.java to "defaultInstance"))
            c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // Runs enqueued work on the calling thread, so no test waits on a worker.
        WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build())
        // Runs the Facebook start-up provider as an app launch would.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        FirebaseApp.initializeApp(app)
        // commit, not apply: the clear is written before the test starts.
        prefs().edit().clear().commit()
    }

    @After
    fun resetStatics() {
        // Koin and the Firebase services keep singletons; each test starts without the previous
        // ones.
        stopKoin()
        FirebaseAuth.clear()
        FirebaseDatabase.clear()
        FirebaseRemoteConfig.clear()
        FirebaseApp.clearInstancesForTest()
        // Requests are cancelled before the server shuts down.
        AndroidNetworking.cancelAll()
        wp.shutdown()
    }

    /** The preferences behind the app's localPrefs. */
    protected fun prefs(): SharedPreferences =
        SharedPrefApi::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(localPrefs) as SharedPreferences

    /** What a user's swipe does: the spinner shows and the layout calls its refresh listener. */
    protected fun userSwipe(swipe: SwipeRefreshLayout) {
        // Set first so the state matches a real swipe when the listener runs.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Lets the stand-in answer and the main thread deliver, until [done] or 10 s. */
    protected fun waitFor(done: () -> Boolean) {
        // Wall-clock time, since responses arrive on other threads, outside the looper's clock.
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10)
        while (System.currentTimeMillis() < end) {
            // Runs what those threads posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
