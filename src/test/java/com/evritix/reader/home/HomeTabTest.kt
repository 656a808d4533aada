/*
 * Covers the home list in MainActivity by changing which slice of the original wp.posts is served
 * and reading each laid-out row's title and category chip. openHome must run first in every test:
 * it saves all posts into all, serves the first three and waits until those rows show. serve and
 * expected take the same half-open index range, so a served slice compares directly with the rows.
 */
package com.evritix.reader.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evritix.reader.AppTest
import com.evritix.reader.R
import com.evritix.reader.screen.detail.DetailsActivity
import com.evritix.reader.screen.main.MainActivity
import com.google.gson.JsonObject
import com.miredor.chiptextview.ChipTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The home tab (NewsFragment in MainActivity): NewsViewModel's posts bound through NewsBinding
 * and MainNewsAdapter's ArticleItemBinding rows.
 */
class HomeTabTest : AppTest() {
    private lateinit var all: List<JsonObject>
    private lateinit var main: MainActivity
    /**
     * Getters look the views up on each call, so they always read the current main.
     */
    private val list get() = main.findViewById<RecyclerView>(R.id.recycler)!!
    private val swipe get() = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!

    private fun title(p: JsonObject) = p["title"].asJsonObject["rendered"].asString
    /**
     * The chip shows the name of the first term in the first term group of the post's _embedded
     * wp:term.
     */
    private fun category(p: JsonObject) =
        p["_embedded"].asJsonObject["wp:term"].asJsonArray[0].asJsonArray[0].asJsonObject["name"].asString

    /** Opens the app's main screen with the server holding three posts. */
    private fun openHome() {
        all = wp.posts.toList()
        serve(0, 3)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { rows() == expected(0, 3) } // rows bind on the next frame
    }

    private fun serve(from: Int, to: Int) = synchronized(wp.posts) {
        // Replaces wp.posts with all[from until to] while holding the list's lock; serve(3, 6)
        // serves the posts at indices 3, 4 and 5.
        wp.posts.clear(); wp.posts.addAll(all.subList(from, to))
    }

    /** Title and chip text of every row on screen. */
    private fun rows(): List<Pair<String, String>> {
        val exactly = View.MeasureSpec.EXACTLY
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(5000, exactly))
        list.layout(0, 0, 1080, 5000)
        // Each row must hold both titleText and chipCategory, or the !! throws.
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.titleText)!!.text.toString() to
                it.findViewById<ChipTextView>(R.id.chipCategory)!!.getText().orEmpty()
        }
    }

    private fun expected(from: Int, to: Int) = all.subList(from, to).map { title(it) to category(it) }

    @Test
    fun homeListsPostsAndSwipeShowsNewOnes() {
        openHome()
        assertFalse(swipe.isRefreshing)

        serve(3, 6)
        userSwipe(swipe)
        waitFor { rows() == expected(3, 6) && !swipe.isRefreshing }

        // A first back press refreshes the home list too.
        serve(6, 9)
        // Back press is called directly on the activity, and the wait shows it loads the served
        // slice 6 to 9.
        main.onBackPressed()
        waitFor { rows() == expected(6, 9) }
    }

    @Test
    fun serverErrorKeepsListAndStopsSpinner() {
        openHome()
        val before = wp.requestCount
        wp.failWith = 500
        userSwipe(swipe)
        waitFor { !swipe.isRefreshing }
        // The pause and the empty wait let pending main-thread work run, so a list published from
        // the failed request would already be on screen.
        Thread.sleep(200); waitFor { true } // a list wrongly published with it would be diffed by now
        // A higher request count proves the swipe reached wp, so the unchanged rows come from
        // keeping the list on error.
        assertTrue(wp.requestCount > before)
        assertEquals(expected(0, 3), rows())
    }

    @Test
    fun tapOpensThePost() {
        openHome()
        // Rows follow the served order, so child 1 is all[1].
        list.getChildAt(1).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, next.component!!.className)
        assertEquals(all[1]["id"].asString, next.getStringExtra("ID_POST"))
    }
}
