/*
 * Checks MainActivity's own behaviour through preference flags and direct calls. The IEP flag
 * decides whether a non-cancelable error dialog closes the app, and ENABLE_ADS decides whether the
 * first home row's AdView shows and loads. Back presses refresh the category list before a second
 * quick press exits, and the bottom navigation and search menu switch content or start
 * SearchActivity. The helpers main, idle and tab build the screen and settle the main looper after
 * each navigation change.
 */
package com.evritix.reader.main

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.evritix.reader.AppTest
import com.evritix.reader.R
import com.evritix.reader.data.model.CategoryItem
import com.evritix.reader.data.model.HomeItem
import com.evritix.reader.screen.main.CategoryFragment
import com.evritix.reader.screen.main.MainActivity
import com.evritix.reader.screen.main.NewsFragment
import com.evritix.reader.screen.search.SearchActivity
import com.evritix.reader.util.localPrefs
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** MainActivity's rules: access check, ads flag, back press, menu and bottom navigation. */
class MainScreenTest : AppTest() {
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Selects the navigation item and then idles the main looper, so the new fragment is in place
     * when the call returns.
     */
    private fun tab(m: MainActivity, id: Int) { m.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = id; idle() }

    @Test
    fun accessCheckClosesAppOnlyWhenIepFalse() {
        main()
        // With IEP unset no dialog appears.
        assertNull(ShadowDialog.getLatestDialog())

        prefs().edit().putBoolean("IEP", false).commit()
        val m = main()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing)
        assertEquals("Aplikasi Error", alert.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertFalse(shadowOf(alert).isCancelable)
        // Only the positive button closes the dialog, and pressing it finishes the activity.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(m.isFinishing)
    }

    @Test
    fun bannerShownAndLoadedOnlyWhenAdsEnabled() {
        // Waits for the home list's first item, lays it out, and returns the AdView inside row 0.
        fun banner(m: MainActivity): AdView {
            val list = m.findViewById<RecyclerView>(R.id.recycler)!!
            waitFor { (list.adapter?.itemCount ?: 0) > 0 }
            list.measure(0, 0); list.layout(0, 0, 1080, 5000)
            return list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<AdView>(R.id.ad_view)!!
        }
        assertEquals(View.GONE, banner(main()).visibility)

        prefs().edit().putBoolean("ENABLE_ADS", true).commit()
        val ad = banner(main())
        assertEquals(View.VISIBLE, ad.visibility)
        // isLoading shows a request was started once ads are on.
        assertTrue(ad.isLoading)
    }

    @Test
    fun backPressRefreshesThenSecondPressWithinTwoSecondsExits() {
        // A cached category gives the tab a list without waiting on CategoryWorker.
        localPrefs.putList("catList", listOf(CategoryItem(2, "Nasional"))) // cached by an earlier run
        val m = main()
        tab(m, R.id.navigation_category)
        // Reads the titles from the adapter's data, or an empty list while no BaseQuickAdapter is
        // set.
        fun titles() = ((m.findViewById<RecyclerView>(R.id.mainRv)?.adapter as? BaseQuickAdapter<*, *>)?.data.orEmpty()).map { (it as HomeItem).post?.title?.rendered }
        waitFor { titles().isNotEmpty() }

        // A press that does not leave refreshes the list from the site. (Waiting for the list lets
        // the refresh spinner's frames move the clock, so the exiting press comes first.)
        fun newTitles(title: String) = wp.posts.forEach { it["title"].asJsonObject.addProperty("rendered", title) }
        fun listShows(title: String) = waitFor { titles().let { t -> t.isNotEmpty() && t.all { it == title } } }
        newTitles("Baru")
        m.onBackPressed()
        listShows("Baru")
        assertFalse(m.isFinishing)

        // Moves the clock 2 seconds past the first press, so the next press counts as a first
        // press again. That press only refreshes, and the one right after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        newTitles("Lagi")
        m.onBackPressed()
        assertFalse(m.isFinishing)
        m.onBackPressed()
        assertTrue(m.isFinishing)
        listShows("Lagi")
    }

    @Test
    fun bottomNavigationSwitchesTabsAndMenuOpensSearch() {
        val m = main()
        fun content() = m.supportFragmentManager.findFragmentById(R.id.mainContent)
        assertTrue(content() is NewsFragment)
        tab(m, R.id.navigation_category)
        assertTrue(content() is CategoryFragment)
        tab(m, R.id.navigation_home)
        assertTrue(content() is NewsFragment)

        // The search menu item starts SearchActivity.
        shadowOf(m).clickMenuItem(R.id.action_search)
        assertEquals(SearchActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
    }
}
