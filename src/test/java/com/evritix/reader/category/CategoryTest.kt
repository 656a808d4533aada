/*
 * Runs the category features end to end under Robolectric: the menu cache that CategoryWorker
 * writes, the category tab in MainActivity with its TabLayout, banner and paged lists, the filter
 * picker, and CategoryActivity. Each test first seeds or trims wp.posts and the catList
 * preference, then builds the activities. It reads results back through loaded, the adapters' data
 * and RecyclerView.titles. addPosts and keepInCategory both edit the same JSON post list, so
 * expected ids and titles are always computed from wp.posts after those edits.
 */
package com.evritix.reader.category

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.evritix.reader.AppTest
import com.evritix.reader.R
import com.evritix.reader.data.model.CategoryItem
import com.evritix.reader.data.model.HomeItem
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.screen.categorylist.CategoryActivity
import com.evritix.reader.screen.detail.DetailsActivity
import com.evritix.reader.screen.main.CategoryFragment
import com.evritix.reader.screen.main.MainActivity
import com.evritix.reader.screen.main.MainAdapter
import com.evritix.reader.screen.main.MainFragment
import com.evritix.reader.screen.main.RecentPostFragment
import com.evritix.reader.util.localPrefs
import com.evritix.reader.widget.itempicker.SelectionPicker
import com.evritix.reader.worker.CategoryWorker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.wenjian.loopbanner.LoopAdapter
import com.wenjian.loopbanner.LoopBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Category sync, the category tab (tabs, recent posts, filter) and the category screen. */
class CategoryTest : AppTest() {

    /**
     * Builds MainActivity, selects the category item in the bottom navigation and returns the
     * fragment then in mainContent; the cast throws if any other fragment sits there.
     */
    private fun categoryTab(): Pair<MainActivity, CategoryFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.navigation_category
        // Runs the pending main-thread work, such as the fragment change the selection starts, so
        // that findFragmentById sees CategoryFragment.
        shadowOf(Looper.getMainLooper()).idle()
        return main to main.supportFragmentManager.findFragmentById(R.id.mainContent) as CategoryFragment
    }

    /** The list of a tab or screen once its first page is in (the skeleton gives the adapter back). */
    private fun loaded(root: View): Pair<RecyclerView, MainAdapter> {
        val rv = root.findViewById<RecyclerView>(R.id.mainRv)!!
        // The safe cast yields null while the RecyclerView holds no MainAdapter or an empty one,
        // so the wait keeps polling instead of throwing a ClassCastException.
        waitFor { (rv.adapter as? MainAdapter)?.data?.isNotEmpty() == true }
        return rv to rv.adapter as MainAdapter
    }

    /**
     * Rows without a post, such as ad rows, are dropped, so counts and id sets cover posts only.
     */
    private fun MainAdapter.ids() = data.mapNotNull { it.post?.id }

    /** The titles the list shows once laid out. */
    private fun RecyclerView.titles(): Set<String> {
        // An exact 1080 by 5000 pixel size lets the list attach as many rows as fit. Only attached
        // children are read, so a list taller than that is cut short.
        val exactly = View.MeasureSpec.EXACTLY
        measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(5000, exactly))
        layout(0, 0, 1080, 5000)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.txtTitle)?.text?.toString() }.toSet()
    }

    /** The server keeps only [ids] of the category's posts. */
    private fun keepInCategory(category: Int, vararg ids: Int) = synchronized(wp.posts) {
        // Removes every post that lists the category but whose id is not in ids; posts in other
        // categories are untouched. For example, keepInCategory(2, 101) leaves 101 as the only
        // category-2 post.
        wp.posts.removeAll { p -> p["categories"].asJsonArray.any { it.asInt == category } && p["id"].asInt !in ids }
    }

    /** [count] more posts in [category], ids from [firstId] on, each with its own title. */
    private fun addPosts(category: Int, count: Int, firstId: Int) = (firstId until firstId + count).onEach { id ->
        wp.posts.add(wp.posts[0].deepCopy().apply {
            // Each copy of wp.posts[0] keeps that post's other fields but gets a new id, a single
            // category and a title of "Berita" plus its id.
            add("id", JsonPrimitive(id))
            add("categories", JsonArray().apply { add(category) })
            add("title", JsonObject().apply { addProperty("rendered", "Berita $id") })
        })
    }.toList().toIntArray()

    /**
     * Looks titles up by id in wp.posts and returns a set, so it compares directly with
     * RecyclerView.titles no matter the row order.
     */
    private fun titles(vararg ids: Int) =
        wp.posts.filter { it["id"].asInt in ids }.map { it["title"].asJsonObject["rendered"].asString }.toSet()

    @Test
    fun workerStoresMenuWithoutTrending() {
        // Polls until the worker has stored catList in the preferences before reading it back.
        CategoryWorker.enqueueIfPossible(app)
        waitFor { prefs().contains("catList") }
        val names = listOf("NASIONAL", "INTERNASIONAL", "TEKNOLOGI", "GADGET", "LIFESTYLE", "OLAHRAGA",
            "EKONOMI", "HIBURAN", "KESEHATAN", "OTOMOTIF")
        // Ids run from 2 for NASIONAL to 11 for OTOMOTIF, one per name in list order.
        assertEquals(names.mapIndexed { i, n -> CategoryItem(i + 2L, n) }, localPrefs.getList("catList", CategoryItem::class.java))
    }

    @Test
    fun tabsComeFromCacheAndPickerOpensCategoryScreen() {
        localPrefs.putList("catList", listOf(CategoryItem(2, "NASIONAL"), CategoryItem(20, "POLITIK"),
            CategoryItem(4, "Teknologi"), CategoryItem(8, "EKONOMI"), CategoryItem(9, "HIBURAN"),
            CategoryItem(10, "KESEHATAN"), CategoryItem(11, "OTOMOTIF"), CategoryItem(6, "LIFESTYLE"))) // eight: a short cache still gives tabs
        // The cache must be written before the tab opens, so the tabs built from it can be checked
        // while wp.failWith is set.
        wp.failWith = 503 // the menu can't be had, so the worker retries and the cache stays
        val (main, fragment) = categoryTab()
        val tabs = fragment.requireView().findViewById<TabLayout>(R.id.tabs)!!
        // More than one tab means the cached categories have been added after TERKINI.
        waitFor { tabs.tabCount > 1 }
        // Only the cached ids 2, 4 and 6 become tabs, in cache order after TERKINI. POLITIK (20)
        // and ids 8 to 11 get none, and names keep the cache's case, as Teknologi shows.
        assertEquals(listOf("TERKINI", "NASIONAL", "Teknologi", "LIFESTYLE"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        fragment.requireView().findViewById<ImageView>(R.id.btnFilterCategory)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = main.supportFragmentManager.fragments.filterIsInstance<SelectionPicker>().single()
        val rows = picker.requireView().findViewById<RecyclerView>(R.id.recyclerViewSelection)!!
        // measure(0, 0) passes UNSPECIFIED specs, and the layout creates the rows. Row 2 is the
        // third cache entry, CategoryItem(4, "Teknologi"), which is why the extras below carry 4
        // and Teknologi.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 3000)
        rows.getChildAt(2).performClick()
        // nextStartedActivity returns the intent the click started, so the screen can be built
        // from the same extras.
        val next: Intent = shadowOf(main).nextStartedActivity
        assertEquals(CategoryActivity::class.java.name, next.component!!.className)
        assertEquals(4L, next.getLongExtra("categoryId", 0))
        assertEquals("Teknologi", next.getStringExtra("categoryName"))

        // Cleared before CategoryActivity is built, so its first page can load.
        wp.failWith = null
        val screen = Robolectric.buildActivity(CategoryActivity::class.java, next).setup().get()
        val (_, adapter) = loaded(screen.window.decorView)
        assertEquals("Teknologi", screen.supportActionBar!!.title)
        // Posts 102, 108 and 113 are the category-4 posts that wp.posts holds at this point.
        assertEquals(setOf(102, 108, 113), adapter.ids().toSet())
    }

    @Test
    fun recentTabSplitsBannerAndListThenAppendsNextPage() {
        // 60 posts: a first page of 50 and a second of 10
        wp.posts.addAll((1..47).map { n -> wp.posts[n % 13].deepCopy().apply { add("id", JsonPrimitive(1000 + n)) } })
        // Captured before the tab opens, so page one is all.take(50) and page two is all.drop(50),
        // in wp.posts order.
        val all = wp.posts.map { it["id"].asInt }
        val (_, fragment) = categoryTab() // empty cache: the worker fills it, then the tabs come
        waitFor { fragment.childFragmentManager.fragments.any { it is RecentPostFragment } }
        val recent = fragment.childFragmentManager.fragments.filterIsInstance<RecentPostFragment>().single()
        val (list, adapter) = loaded(recent.requireView())
        // LoopAdapter keeps its items in a private field named data, read here by reflection;
        // renaming that field in the library breaks this line.
        val banner = adapter.headerLayout!!.findViewById<LoopBanner>(R.id.lb)!!.adapter!!
        @Suppress("UNCHECKED_CAST")
        val bannerIds = (LoopAdapter::class.java.getDeclaredField("data").apply { isAccessible = true }.get(banner) as List<PostItem>).map { it.id!! }
        assertEquals(5, bannerIds.size)
        assertEquals(45, adapter.ids().size)
        // Five banner posts plus 45 list posts make the first page of 50 exactly, with nothing
        // from the second page.
        assertEquals(all.take(50).toSet(), (bannerIds + adapter.ids()).toSet())
        // postList is cached in the order wp.posts holds the posts.
        assertEquals(all.take(50), localPrefs.getList("postList", PostItem::class.java)!!.map { it.id })

        // Scrolling to the last row and laying out again lets the list request its next page.
        list.scrollToPosition(adapter.itemCount - 1)
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        waitFor { adapter.data.size > 45 }
        val added = adapter.data.drop(45)
        // Page two's 10 posts become 11 rows. Index 6 is the ad row with six posts before it, and
        // ids() skips it, leaving the 10 ids that drop(50) expects.
        assertEquals(listOf(HomeItem.TWO, HomeItem.TWO, HomeItem.ADS, HomeItem.ONE), listOf(0, 5, 6, 7).map { added[it].itemType })
        assertEquals(all.drop(50), adapter.ids().drop(45).sorted()) // the ad comes before post 6, which stays

        // a category tab lists its own category: 27 posts, a page of 20 and a page of 7
        val inCategory2 = wp.posts.filter { p -> p["categories"].asJsonArray.any { it.asInt == 2 } }.map { it["id"].asInt } +
            addPosts(2, 18, 2001).toList()
        // Page 1 of the ViewPager is the first tab after TERKINI. Its MainFragment is found by the
        // section_number argument "2".
        fragment.requireView().findViewById<ViewPager>(R.id.container)!!.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val nasional = fragment.childFragmentManager.fragments.filterIsInstance<MainFragment>().single { it.arguments!!.getString("section_number") == "2" }
        val (tabList, tab) = loaded(nasional.requireView())
        // The first page of 20 posts carries 3 ad rows, and the set size shows that no post
        // repeats.
        assertEquals(3, tab.data.count { it.itemType == HomeItem.ADS })
        assertEquals(20, tab.ids().toSet().size)
        tabList.scrollToPosition(tab.itemCount - 1)
        tabList.measure(0, 0); tabList.layout(0, 0, 1080, 3000)
        waitFor { tab.ids().size > 20 }
        // Sorting both sides checks that the two pages together hold exactly the category's posts,
        // in any order.
        assertEquals(inCategory2.sorted(), tab.ids().sorted())

        // a swipe shows what the category holds now, though it is fewer posts
        keepInCategory(2, 101)
        // After keepInCategory(2, 101) the wait ends only when the laid-out titles are 101's
        // alone, so the refresh replaces the list rather than adding to it.
        userSwipe(nasional.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!)
        val rows = nasional.requireView().findViewById<RecyclerView>(R.id.mainRv)!!
        waitFor { rows.titles() == titles(101) }
    }

    @Test
    fun categoryScreenRowOpensPostShareSendsLinkAndSwipeShowsFewerPosts() {
        // Ids 3001 to 3005 join 102, 108 and 113 in category 4, giving eight posts.
        val more = addPosts(4, 5, 3001) // eight posts: an ad row comes before the seventh
        val intent = Intent(app, CategoryActivity::class.java).putExtra("categoryId", 4L).putExtra("categoryName", "TEKNOLOGI")
        val screen = Robolectric.buildActivity(CategoryActivity::class.java, intent).setup().get()
        val (list, adapter) = loaded(screen.window.decorView)
        // The ad row sits at index 6, after the first six posts.
        assertEquals(HomeItem.ADS, adapter.data[6].itemType)
        // All eight titles fit in the 5000-pixel layout, so every post is checked on screen.
        assertEquals(titles(102, 108, 113, *more), list.titles())
        val first = adapter.data[0].post!!

        // Child 0 is the row for adapter.data[0], so the detail intent must carry that post's id
        // as a string.
        list.getChildAt(0).performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name to first.id.toString(), detail.component!!.className to detail.getStringExtra("ID_POST"))
        list.getChildAt(0).findViewById<View>(R.id.moreBtn)!!.performClick()
        // The share is read through the EXTRA_INTENT of the started intent, and its text must end
        // with a newline and the post's link.
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("\n" + first.link))

        keepInCategory(4, 113)
        userSwipe(screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!)
        waitFor { list.titles() == titles(113) }
    }

    @Test
    fun emptyCategoryShowsEmptyLayout() {
        // No post in wp.posts lists category 99, so the first load comes back empty.
        val intent = Intent(app, CategoryActivity::class.java).putExtra("categoryId", 99L).putExtra("categoryName", "KOSONG")
        val screen = Robolectric.buildActivity(CategoryActivity::class.java, intent).setup().get()
        val empty = screen.findViewById<View>(R.id.emptyLayout)!!
        waitFor { empty.visibility == View.VISIBLE }
        // With no posts the list is GONE while emptyLayout shows.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mainRv)!!.visibility)
    }
}
