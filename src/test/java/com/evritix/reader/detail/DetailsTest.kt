/*
 * Exercises DetailsActivity on the posts and comments in wp.posts and wp.comments: the loaded post
 * with its web content, image tap and related list, then the error and retry path, how comments
 * are grouped by parent, and sending a comment. Each test opens the screen through
 * DetailsActivity.newIntent with a post id string. It then polls visibility or the comment count
 * before asserting, and reads private state by reflection where no view exposes it.
 */
package com.evritix.reader.detail

import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.evritix.reader.AppTest
import com.evritix.reader.R
import com.evritix.reader.app.AppConstant
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.data.model.comments.Comments
import com.evritix.reader.screen.detail.DetailsActivity
import com.evritix.reader.screen.detail.RelatedAdapter
import com.evritix.reader.screen.viewimage.ViewImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/** Post detail against the WordPress stand-in: post 101 has comments 501 <- 502 <- 503 and 504. */
class DetailsTest : AppTest() {
    private fun open(id: String) = Robolectric.buildActivity(DetailsActivity::class.java, DetailsActivity.newIntent(app, id)).setup().get()
    private fun DetailsActivity.view(id: Int) = findViewById<View>(id)!!
    /**
     * Counts the rows of the comment list's adapter, or 0 before one is set; only top-level
     * comments get rows, as the 2 for post 101 shows.
     */
    private fun DetailsActivity.comments() = (view(R.id.commentListView) as RecyclerView).adapter?.itemCount ?: 0

    @Test
    fun loadedPostShowsTitleContentAndRelatedPostsWithoutItself() {
        val a = open("101")
        waitFor { a.view(R.id.contentLayout).visibility == View.VISIBLE }
        assertEquals("Pemerintah Resmikan Jalan Tol Baru di Jawa Tengah", (a.view(R.id.postTitle) as TextView).text.toString().trim())
        val web = a.view(R.id.web) as WebView
        // Robolectric records the last HTML given to loadDataWithBaseURL, so the page can be
        // checked as text: it starts with DetailsActivity.css and holds the body.
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(html.startsWith(DetailsActivity.css) && html.contains("Jalan tol sepanjang 40 kilometer"))
        val img = "${wp.baseUrl}/images/tol-detail.png" // a tap on the page's image opens the viewer
        // The hit test result is set before the touch, so a down and an up at the same point 50 ms
        // apart read as a tap on that image.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img))
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        web.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        val viewer = shadowOf(a).nextStartedActivity
        assertEquals(ViewImageActivity::class.java.name to img, viewer.component!!.className to viewer.getStringExtra("urlImage"))
        val related = a.view(R.id.rvRelatedPost) as RecyclerView
        waitFor { related.adapter != null }
        // Post 101 itself is left out, so only 107 remains.
        assertEquals(listOf(107), (related.adapter as RelatedAdapter).data.map(PostItem::id)) // category 2 is 101 and 107
        related.measure(0, 0); related.layout(0, 0, 1080, 1000)
        val row = related.getChildAt(0)
        assertEquals("Banjir Rob Genangi Pesisir Utara Jakarta", row.findViewById<TextView>(R.id.txtTitle)!!.text.toString())
        row.performClick() // opens the related post in place of this one
        assertEquals("107", shadowOf(a).nextStartedActivity.getStringExtra("ID_POST"))
        // Opening a related post finishes the current screen.
        assertTrue(a.isFinishing)
    }

    @Test
    fun failingPostShowsErrorAndRetryReloads() {
        wp.failWith = 500
        val a = open("101")
        waitFor { a.view(R.id.errorLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, a.view(R.id.contentLayout).visibility)
        wp.failWith = null
        // Retry is pressed only after wp.failWith is cleared, so the second load succeeds and the
        // error layout goes back to GONE.
        a.view(R.id.retryBtn).performClick()
        waitFor { a.view(R.id.contentLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, a.view(R.id.errorLayout).visibility)

        // Built without an intent, so there is no post id: the screen shows a toast and finishes.
        val noId = Robolectric.buildActivity(DetailsActivity::class.java).setup().get()
        assertEquals("Gagal memuat data", ShadowToast.getTextOfLatestToast())
        assertTrue(noId.isFinishing)
    }

    @Test
    fun replyToReplyIsGroupedUnderItsTopLevelComment() {
        val a = open("101")
        waitFor { a.comments() > 0 }
        assertEquals(2, a.comments()) // 501 and 504
        @Suppress("UNCHECKED_CAST")
        val byParent = DetailsActivity::class.java.getDeclaredField("commentsByParent")
            .apply { isAccessible = true }.get(a) as SparseArray<MutableList<Comments>>
        assertEquals(setOf(502, 503), byParent.get(501).map { it.id }.toSet())
        assertEquals(null, byParent.get(504))

        // the top-level comments are gone: the replies alone show no thread and no crash
        wp.comments.removeAll { it["id"].asInt in setOf(501, 504) }
        val replies = open("101")
        waitFor { (replies.view(R.id.commentListView) as RecyclerView).adapter != null }
        assertEquals(0, replies.comments())
    }

    @Test
    fun blankCommentIsRefusedAndSentCommentReachesServerAndReloads() {
        // commit writes synchronously, so the activity finds the login state when it starts.
        prefs().edit().putBoolean(AppConstant.IS_LOGIN, true).putString("userName", "tester").putString("email", "t@mail.example").commit()
        val a = open("101")
        waitFor { a.comments() == 2 }
        a.view(R.id.btnAddComment).performClick()
        assertEquals(View.VISIBLE, a.view(R.id.addCommentLayout).visibility)
        val edit = a.view(R.id.etCommentContent) as TextView
        // Whitespace alone counts as empty and is refused with a toast.
        edit.text = "   "
        a.view(R.id.btnSubmitComment).performClick()
        assertEquals("Komentar belum diisi", ShadowToast.getTextOfLatestToast())
        // Taken after the refused attempt, so the size check below proves that only the real
        // comment was added.
        val before = wp.comments.size

        edit.text = "Mantap"
        a.view(R.id.btnSubmitComment).performClick()
        // Three top-level rows show that the list was reloaded after the send.
        waitFor { a.comments() == 3 }
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, a.pDialog!!.alertType)
        // The new comment is the last entry in wp.comments, holding the post id, the stored
        // userName and the text.
        val sent = wp.comments.last()
        assertEquals(before + 1, wp.comments.size)
        assertEquals(101, sent["post"].asInt)
        assertEquals("tester", sent["author_name"].asString)
        assertTrue(sent["content"].asJsonObject["rendered"].asString.contains("Mantap"))
    }
}
