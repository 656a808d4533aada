/*
 * Shows one post fetched by id: its title, lead image, HTML body in a web view, related posts, and
 * a comment thread with a form for adding comments. The post id comes from the launching intent in
 * onViewCreated, and onObserveViewModel then asks DetailViewModel for the post. Only when the post
 * arrives does updateUi start loading related posts and comments and wire up the comment form.
 * Returned comments are grouped by parent id so that the list shows only top-level comments, while
 * every deeper reply is also filed under its top-level ancestor.
 */
package com.evritix.reader.screen.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.snackbar.Snackbar
import com.evritix.reader.R
import com.evritix.reader.app.GlideApp
import com.evritix.reader.data.model.KateName
import com.evritix.reader.data.model.PostDataItem
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.data.model.comments.Comments
import com.evritix.reader.screen.base.BaseActivity
import com.evritix.reader.screen.login.LoginActivity
import com.evritix.reader.screen.viewimage.ViewImageActivity
import com.evritix.reader.util.AdsManager
import com.evritix.reader.util.ClickableWebView
import androidx.recyclerview.widget.DividerItemDecoration
import com.evritix.reader.util.NetworkChecker
import com.evritix.reader.util.OnWebViewClicked
import com.evritix.reader.util.createShareIntent
import com.evritix.reader.util.customTab
import com.evritix.reader.util.fromUnicode
import com.evritix.reader.util.gone
import com.evritix.reader.util.hideKeyboard
import com.evritix.reader.util.localPrefs
import com.evritix.reader.util.show

import kotlinx.android.synthetic.main.activity_detail.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

class DetailsActivity : BaseActivity() {
    private val detailVm: DetailViewModel by viewModel()
    /**
     * Stays empty unless the intent carries one of the two accepted keys; onObserveViewModel
     * treats empty as "no post" and closes the screen.
     */
    private var postId = ""
    /**
     * Set from the loaded post and read by the share action, which refuses to share while it is
     * null or empty.
     */
    private var urlLink: String? = ""
    private var titlePost: String? = ""
    private var mainComments: List<Comments> = mutableListOf()
    /**
     * Maps a parent id to its comments; after mergeChildComments, each top-level id also holds
     * every deeper reply in its thread.
     */
    private var commentsByParent: SparseArray<MutableList<Comments>> = SparseArray()
    /**
     * Lets getCommentIdLv1 climb from a reply to its ancestors by id.
     */
    private var commentsById: SparseArray<Comments> = SparseArray()

    override fun onViewCreated(savedInstanceState: Bundle?) {
        setSupportActionBar(toolbar)
        supportActionBar?.title = " "
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Every extra is logged, but only "post_id" or "ID_POST" sets postId; if both are present,
        // whichever key the bundle yields last wins.
        intent?.extras?.let { extras ->
            for (key in extras.keySet()) {
                val value = intent?.extras?.get(key)
                when (key) {
                    "post_id", "ID_POST" -> {
                        postId = value.toString()
                    }
                }
                Timber.i("BUNDLE_DATA : Key: $key Value: $value")
            }
        }

        // Kept hidden until updateUi runs, so a comment can't be started before the post, and so
        // postId, has loaded.
        btnAddComment.gone()
    }

    override fun onObserveViewModel() {
        if (postId.isNotEmpty()) {
            // The three lambdas handle loading, the loaded post and an error, in that order, as
            // their bodies show.
            onState(detailVm.getPost(postId),
                { onLoading(it) },
                { updateUi(it) },
                {
                    toast("Error : $it")
                    loadingLayout.gone()
                    contentLayout.gone()
                    errorLayout.show()
                    // Retry goes through loadData rather than getPost, so no second observer is
                    // registered here.
                    retryBtn.setOnClickListener { detailVm.loadData(postId) }
                }
            )
        } else {
            // Reached when neither accepted extra was present, e.g. an intent built without
            // newIntent.
            toast("Gagal memuat data")
            finish()
        }
    }

    private fun onLoading(loading: Boolean) {
        if (loading) {
            loadingLayout.show()
            contentLayout.gone()
            errorLayout.gone()
        } else {
            loadingLayout.gone()
            contentLayout.show()
            errorLayout.gone()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun updateUi(data: PostDataItem) {

        btnAddComment.show()

        // The first entry of the first category group picks the related posts; data.id must be
        // non-null here or the !! throws.
        if (data.embedded?.kateList?.isNotEmpty() == true) {
            loadRelatedPost(data.embedded.kateList[0][0], data.id!!)
        } else {
            layoutRelated.gone()

        }

        getComments()

        urlLink = data.link
        val web: ClickableWebView = findViewById(R.id.web)
        titlePost = data.title?.rendered

        titlePost.toString().let {
            // The title is wrapped in bold paragraph tags and parsed as HTML, so entities and
            // markup in the rendered title display as text formatting.
            postTitle.text = Html.fromHtml("<p><strong>$it</strong>")
        }

        // Only the first media item is used; with no media, the image view is left without a load
        // or click listener.
        val imageUrl: String? = if ((data.embedded?.mediaList?.size ?: 0) > 0) {
            data.embedded?.mediaList?.get(0)?.sourceUrl
        } else {
            null
        }

        imageUrl?.let { url ->
            GlideApp
                .with(this)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.drawable.error_placeholder)
                .into(image)

            image.setOnClickListener {
                ViewImageActivity.viewFullImage(this, url)
            }

        }

        AdsManager.loadBannerAds(adView)

        AdsManager.loadBannerAds(adView2)

        val html = data.content.rendered!!
        // The style and script block from css is prepended so that images, videos and iframes fit
        // the view width.
        val content = css + html

        // MyWebClient blocks every in-page navigation, so links are handled only through the click
        // listener set below.
        web.webViewClient = MyWebClient()
        web.webChromeClient = WebChromeClient()
        web.settings.defaultTextEncodingName = "UTF-8"
        web.settings.javaScriptEnabled = true
        // A null base URL loads the string as a standalone document in UTF-8.
        web.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", null, null)

        // Clicks that ClickableWebView reports go to the image viewer via onClick, and other links
        // it passes to onOpenWeb open in a custom tab.
        web.setOnWebViewClickListener(object : OnWebViewClicked {
            override fun onClick(view: View, url: String) {
                ViewImageActivity.viewFullImage(this@DetailsActivity, url)
            }

            override fun onOpenWeb(extraUrl: String) {
                openInBrowser(extraUrl)
            }
        })

        btnAddComment.setOnClickListener {
            scrollToBottom()
            // Users who aren't logged in are sent to login with the task cleared, which also
            // closes this screen.
            if (localPrefs.isLogin()) {
                showAddCommentLayout()
            } else {
                startActivity(intentFor<LoginActivity>().clearTop().clearTask())
            }
        }

        btnCancelComment.setOnClickListener {
            hideAddCommentLayout()
        }

        btnSubmitComment.setOnClickListener {
            if (etCommentContent.text.isNullOrBlank()) {
                toast("Komentar belum diisi")
            } else {
                // The text is trimmed and run through fromUnicode before it is sent; blank input
                // never reaches the view model.
                val comment = etCommentContent.text.toString().trim().fromUnicode()
                hideKeyboard()
                detailVm.sendComment(comment, postId)
            }
        }

        onState(detailVm.stateSendComment,
            { isLoading ->
                if (isLoading) {
                    // showDialog is expected to set pDialog, which the result branches below then
                    // turn into a success or error alert.
                    showDialog()
                }
            },
            { success ->
                hideAddCommentLayout()
                // The form is reset in both outcomes; on success the comment list is reloaded only
                // when pDialog exists, since getComments sits inside its let.
                if (success) {
                    pDialog?.let {
                        it.setTitleText("Komentar Terkirim!")
                            .setContentText("Komentar kamu akan ditampilkan setelah disetujui pihak admin")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE)

                        getComments()
                    }
                } else {
                    pDialog?.apply {
                        setTitleText("Komentar gagal dikirim!")
                            .setContentText("Coba lagi")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE)

                    }
                }
            },
            {
                // An error from sending shows the same alert as a false result.
                pDialog?.apply {
                    setTitleText("Komentar gagal dikirim!")
                        .setContentText("Coba lagi")
                        .setConfirmText("OK")
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE)

                }
            }
        )

        onState(detailVm.commentList,
            { },
            { cmList ->
                if (cmList.isNotEmpty()) {
                    // Both maps are rebuilt from scratch on each emission, so a reload replaces
                    // rather than adds to the previous grouping.
                    commentsByParent = createCommentMapByParent(cmList)
                    commentsById = createCommentMapById(cmList)
                    // Key 0 holds the comments that have no parent, which are the top-level
                    // entries shown in the list; a list of replies alone has none.
                    mainComments = commentsByParent.get(0).orEmpty().let { mainComments ->
                        val mainCommentsIds = extractCommentsIds(mainComments)
                        commentsByParent =
                                mergeChildComments(commentsByParent, cmList, mainCommentsIds)
                        mainComments
                    }
                    // An empty list from the view model hides the list and shows the empty
                    // placeholder instead.
                    showCommentList()
                } else {
                    noComments.show()
                    commentListView.gone()
                }
            },
            {
                toast("Gagal memuat komentar")
            }
        )
    }

    private fun scrollToBottom() {
        with(nsv) {
            // The listener waits for a layout pass with a real height, so it also catches the pass
            // caused by showing the comment form just after this call.
            viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (nsv.height > 0) {
                        // Removed on first use so the scroll happens once per call instead of on
                        // every later layout.
                        nsv.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        val lastChild = nsv.getChildAt(nsv.childCount - 1)
                        // Example: last child bottom 3000, padding 0, height 1000 and scrollY 500
                        // give delta 1500, which moves the view to its end.
                        val bottom = lastChild.bottom + nsv.paddingBottom

                        // Distance needed to bring the bottom of the last child into view
                        val delta = bottom - nsv.height - nsv.scrollY

                        // Scroll down by that much, but smoothly
                        nsv.smoothScrollBy(0, delta)
                    }
                }
            })
        }


    }

    private fun showAddCommentLayout() {
        btnAddComment.gone()
        addCommentLayout.show()
    }

    private fun hideAddCommentLayout() {
        // Clearing the text here means a cancelled or sent comment never reappears when the form
        // is opened again.
        etCommentContent.setText("")
        btnAddComment.show()
        addCommentLayout.gone()
    }

    private fun getComments() {
        detailVm.getComments(postId)
    }

    private fun showCommentList() {
        noComments.gone()
        commentListView.show()
        val manager =
            LinearLayoutManager(this)
        val itemDecor =
            DividerItemDecoration(this, LinearLayoutManager.VERTICAL)

        commentListView.layoutManager = manager
        // Each call builds a new adapter, but the divider is added only once so repeated reloads
        // don't stack dividers.
        if (commentListView.itemDecorationCount == 0) commentListView.addItemDecoration(itemDecor)

        // Only top-level comments are handed to the adapter, ordered by their date field.
        val commentAdapter = CommentListAdapter(
            applicationContext,
            mainComments
                .sortedBy { it.date }
                .toMutableList()
        )

        commentListView.adapter = commentAdapter
    }

    private fun createCommentMapByParent(commentsList: List<Comments>): SparseArray<MutableList<Comments>> {
        val commentHashMap = SparseArray<MutableList<Comments>>()
        for (comment in commentsList) {
            val parentId = comment.parent
            // Example: comments 1 (parent 0), 2 (parent 1) and 3 (parent 1) give 0→[1] and 1→[2,
            // 3], in list order.
            if (commentHashMap.get(parentId) != null) {
                commentHashMap.get(parentId).add(comment)
            } else {
                val tempCommentList = mutableListOf<Comments>()
                tempCommentList.add(comment)
                commentHashMap.put(parentId, tempCommentList)
            }
        }
        return commentHashMap
    }

    private fun createCommentMapById(commentsList: List<Comments>): SparseArray<Comments> {
        val commentHashMap = SparseArray<Comments>()
        for (comment in commentsList) {
            // SparseArray.put replaces, so a duplicate id keeps the later comment.
            commentHashMap.put(comment.id, comment)
        }
        return commentHashMap
    }

    private fun extractCommentsIds(comments: List<Comments>): List<Int> {
        val ids = mutableListOf<Int>()
        for (comment in comments) {
            ids.add(comment.id)
        }
        return ids
    }

    private fun mergeChildComments(
        commentsMap: SparseArray<MutableList<Comments>>,
        commentsList: List<Comments>,
        parentCommentsIds: List<Int>
    ): SparseArray<MutableList<Comments>> {
        // Walk the list from the end and attach every nested reply
        // to the list of its top-level ancestor.
        for (i in commentsList.size - 1 downTo 0) {
            val comment = commentsList[i]
            val parentId = comment.parent
            // Top-level comments and direct replies to a top-level comment are already in the
            // right list from createCommentMapByParent, so only deeper replies are moved.
            if (parentId == 0 || commentsMap.get(parentId) == null || parentCommentsIds.contains(
                    parentId
                )
            ) {
                continue
            } else {
                // Get Level 1 Comment IDS
                val commentIdLv1 = getCommentIdLv1(parentId)
                // This appends to the field commentsByParent, which at this point is the same map
                // that was passed in as commentsMap. Example: 1 (parent 0), 2 (parent 1), 3
                // (parent 2), 4 (parent 3) give 4 and then 3 added under 1, so 1→[2, 4, 3].
                commentsByParent.get(commentIdLv1).add(comment)
            }
        }
        return commentsMap
    }

    private fun getCommentIdLv1(parentId: Int): Int {
        // Walk up the parent chain to the top-level comment id
        var intParentId = parentId

        val foundComment = commentsById.get(intParentId)

        if (foundComment != null) {
            var parentIdLv1 = foundComment.parent;

            // This climbs the chain until it reaches a comment whose parent is 0. For example,
            // with 9→5, 5→2 and 2→0, getCommentIdLv1(5) returns 2. An ancestor missing from
            // commentsById ends the climb at the last one found.
            while (parentIdLv1 != 0) {
                val commentData = commentsById.get(parentIdLv1) ?: break
                intParentId = parentIdLv1;
                parentIdLv1 = commentData.parent;
            }
        }
        return intParentId
    }


    private fun loadRelatedPost(cat: KateName, excludeId: Int) {
        // The current post's id is excluded so it doesn't show up among its own related posts.
        detailVm.loadRelatedPost(categoryId = cat.id.toLong(), excludeId = excludeId)
        onState(detailVm.postList,
            { if (it) pbRelated.show() else pbRelated.gone() },
            {
                layoutRelated.show()
                // The list is copied into a mutable list for RelatedAdapter.
                showRelatedPost(it.toMutableList())
            },
            {
                layoutRelated.gone()
            }
        )
    }

    private fun showRelatedPost(list: MutableList<PostItem>) {
        val rAdapter = RelatedAdapter(list)
        val itemDecor =
            DividerItemDecoration(this, LinearLayoutManager.VERTICAL)

        // Two columns; the divider is added on each call without a count check.
        rvRelatedPost.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        rvRelatedPost.addItemDecoration(itemDecor)
        rvRelatedPost.adapter = rAdapter

        rAdapter.setOnItemClickListener { adapter, view, position ->
            val it = adapter.getItem(position) as PostItem

            // Without a connection the user stays on the current post; with one, this screen
            // finishes and a fresh one is opened for the chosen id.
            if (NetworkChecker(this).isNetworkConnected()) {
                val intent = newIntent(this, it.id.toString())
                finish()
                startActivity(intent)
            } else {
                toast("Tidak ada koneksi, coba lagi nanti")
            }

        }
    }

    private inner class MyWebClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            // Returning true for every URL keeps the WebView on the loaded post instead of
            // following links inside it.
            return true
        }
    }

    private fun openInBrowser(url: String?) {
        // A null URL is ignored; otherwise it opens in a custom tab, not in this WebView.
        url?.let { customTab(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.detail_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_share -> {

                // The shared text is the title, then a line break and a prompt followed by
                // urlLink; titlePost is inserted as is, so a null title reads "null".
                if (!urlLink.isNullOrEmpty()) {
                    startActivity(
                        Intent.createChooser(
                            createShareIntent("$titlePost," + "\n\nBaca selengkapnya disini:\n$urlLink"),
                            getString(R.string.action_share)
                        )
                    )
                } else {
                    Snackbar.make(toolbar, "Gagal share content, coba lagi", Snackbar.LENGTH_SHORT)
                        .show()
                }
                true
            }

            // The toolbar's up arrow just closes this screen rather than navigating to a parent.
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun layoutRes(): Int = R.layout.activity_detail

    override fun getScope(): String = "Detail"

    companion object {

        fun newIntent(baseActivity: Context, id: String): Intent {
            return Intent(baseActivity, DetailsActivity::class.java).apply {
                // Uses the "ID_POST" key, one of the two that onViewCreated reads into postId.
                putExtra("ID_POST", id)
            }
        }

        /**
         * The script tag has a relative source, resolved against the null base URL passed to
         * loadDataWithBaseURL.
         */
        const val css =
            "<style>" +
                    "img{width:100%;max-width:100%;height:auto}" +
                    "video{max-width:100%;height:auto} " +
                    "iframe{width:100%;}" +
                    "</style>" +

                    "<script src=\"script.js\"></script>"
    }
}
