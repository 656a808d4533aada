/*
 * Drives SearchActivity under Robolectric against AppTest's wp server. The first test holds the
 * "tips" call in an interceptor until the "o" results show. It then releases that call and waits
 * until no call is running, so a late answer to the older query has had its chance to overwrite
 * the list. The second test covers a blank submit and a 500 reply.
 */
package com.evritix.reader.search

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.evritix.reader.AppTest
import com.evritix.reader.R
import com.evritix.reader.screen.detail.DetailsActivity
import com.evritix.reader.screen.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

/** Search: the toolbar's SearchView submits to the WordPress stand-in; results open the detail. */
class SearchTest : AppTest() {
    /**
     * JUnit builds a new test object for each test, so each test lazily gets its own created,
     * started and resumed activity.
     */
    private val activity by lazy { Robolectric.buildActivity(SearchActivity::class.java).setup().get() }
    private val list by lazy { activity.findViewById<RecyclerView>(R.id.rvSearch)!! }
    private val empty by lazy { activity.findViewById<View>(R.id.layoutEmpty)!! }

    private val searchView by lazy {
        // Drain the main looper so whatever the activity posted during setup has run before the
        // toolbar's search item is read.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.search).actionView as SearchView
    }

    private fun submit(query: String) = searchView.setQuery(query, true)

    @Test
    fun queryListsMatchingPostsAndRowOpensDetail() {
        // a first query still unanswered when a second is sent: the screen keeps the second one's results
        val firstHeld = CountDownLatch(1)
        // This runs on OkHttp's worker thread: only the "tips" request blocks there until the
        // latch opens, and every other request goes straight through.
        AndroidNetworking.initialize(app, wp.client().newBuilder().addInterceptor { chain ->
            if (chain.request().url.queryParameter("search") == "tips") firstHeld.await()
            chain.proceed(chain.request())
        }.build())
        submit("tips")
        // "o" is in every post but 110: twelve, more than WordPress's default page of ten
        submit("o")
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        firstHeld.countDown()
        val running = AndroidNetworking::class.java.getDeclaredField("running").apply { isAccessible = true }
        // The stub drops a call from running on the main thread in the same step as its callback,
        // so an empty list means the released "tips" answer has reached its main-thread delivery.
        waitFor { (running.get(AndroidNetworking) as List<*>).isEmpty() }
        // A 5000px tall layout lets all twelve rows exist as children at once.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleText)!!.text.toString() }
        val expected = wp.posts.filter { it["id"].asInt != 110 }.map { it["title"].asJsonObject["rendered"].asString }
        assertEquals(expected, titles)
        assertEquals(View.GONE, empty.visibility)

        list.getChildAt(11).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, next.component!!.className)
        assertEquals("113", next.getStringExtra("ID_POST"))
    }

    @Test
    fun blankQueryAndServerErrorShowEmptyLayout() {
        val before = wp.requestCount
        // SearchView drops blank submits itself; its listener is what the app guards
        val listener = SearchView::class.java.getDeclaredField("mOnQueryChangeListener")
            .apply { isAccessible = true }.get(searchView) as SearchView.OnQueryTextListener
        listener.onQueryTextSubmit("   ")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, wp.requestCount)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, list.visibility)

        // Reset this so the wait below can only pass through the error path.
        empty.visibility = View.GONE
        wp.failWith = 500
        submit("tips")
        waitFor { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
        assertEquals("Error 500", ShadowToast.getTextOfLatestToast())
    }
}
