/*
 * End-to-end start test. It grants the location and storage permissions, launches SplashActivity
 * with the package's launcher intent, and advances the main looper two seconds. It then starts the
 * recorded MainActivity intent itself and waits for the list to fill from the WordPress server.
 * Finally it lays the list out, reads the row titles, and checks the count and the first title.
 */
package com.evritix.reader

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evritix.reader.screen.main.MainActivity
import com.evritix.reader.screen.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: launcher intent, splash, then the main screen listing the stand-in's posts.
 */
class StartTest : AppTest() {
    @Test
    fun launcherReachesMainWithPosts() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // The splash must start the next screen within two seconds of looper time, or
        // nextStartedActivity below is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recycler)!!
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Without an explicit measure and layout the RecyclerView has no child rows to read; the
        // tall area lets more rows be bound.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)

        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleText)!!.text.toString() }
        println("start: reached ${main.javaClass.simpleName}, home tab lists ${list.adapter!!.itemCount} posts: $titles")
        assertEquals(10, list.adapter!!.itemCount) // WordPress's default page size
        assertEquals(wp.posts[0]["title"].asJsonObject["rendered"].asString, titles[0])
    }
}
