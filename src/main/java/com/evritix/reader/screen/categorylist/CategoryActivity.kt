/*
 * Shows one category's posts in a paged list with pull-to-refresh, taking the category name and id
 * from the launching intent. Requests go through loadRecentPosts and results arrive on postList,
 * where nextPage decides whether a result replaces the list or is appended to it. A skeleton
 * placeholder covers the list until the first page settles. Tapping a row opens its details when
 * the network is up, and the moreBtn child shares the post link.
 */
package com.evritix.reader.screen.categorylist

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.evritix.reader.R
import com.evritix.reader.data.model.HomeItem
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.screen.base.BaseActivity
import com.evritix.reader.screen.detail.DetailsActivity
import com.evritix.reader.screen.main.MainAdapter
import com.evritix.reader.screen.main.MainViewModel
import com.evritix.reader.util.CustomLoadMoreView
import androidx.recyclerview.widget.DividerItemDecoration
import com.evritix.reader.util.NetworkChecker
import com.evritix.reader.util.createShareIntent
import com.evritix.reader.util.gone
import com.evritix.reader.util.show
import kotlinx.android.synthetic.main.activity_category.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class CategoryActivity : BaseActivity() {

    /**
     * Missing extras fall back to an empty title and id 0.
     */
    private val extraName: String by lazy { intent.getStringExtra("categoryName") ?: "" }
    private val extraId: Long by lazy { intent.getLongExtra("categoryId", 0) }
    private lateinit var skeletonScreen: RecyclerViewSkeletonScreen
    private val homeVm by viewModel<MainViewModel>()
    private lateinit var adapterList: MainAdapter
    /**
     * Holds the page to request next. It starts at 1, rises by one after each result passed to
     * updateUi, and returns to 1 on refresh, so nextPage == 1 marks a first-page result.
     */
    private var nextPage = 1
    private val dataList = arrayListOf<HomeItem>()
    /**
     * Stays -1 until onObserveViewModel copies extraId into it. paginate and onRefresh send this
     * value, so they depend on that call having happened first.
     */
    private var idCategory: Long = -1

    override fun layoutRes(): Int {
        return R.layout.activity_category
    }

    override fun getScope() = "CategoryList"

    override fun onViewCreated(savedInstanceState: Bundle?) {
        setSupportActionBar(toolbar)
        supportActionBar?.title = extraName
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipeRefresh.setOnRefreshListener {
            onRefresh()
        }

        adapterList = MainAdapter(emptyList()).apply {
            setHasStableIds(true)
            loadMoreModule.loadMoreView = CustomLoadMoreView()
            loadMoreModule.setOnLoadMoreListener {
                paginate()
            }
            // Load more fires when the list is within one item of its end, and not at all while
            // the first page is shorter than the screen.
            loadMoreModule.preLoadNumber = 1
            loadMoreModule.isEnableLoadMoreIfNotFullPage = false
            setOnItemClickListener { adapter, _, position ->
                val data = adapter.getItem(position) as HomeItem
                // Details open only when a connection is reported; otherwise a short toast is
                // shown and nothing else happens.
                val isConnected = NetworkChecker(this@CategoryActivity).isNetworkConnected()
                if (isConnected) {
                    startActivity(
                        DetailsActivity.newIntent(
                            this@CategoryActivity,
                            data.post?.id.toString()
                        )
                    )
                } else {
                    Toast.makeText(
                        this@CategoryActivity,
                        "Tidak ada koneksi, coba lagi nanti",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            setOnItemChildClickListener { adapter, view, position ->
                val data = adapter.getItem(position) as HomeItem
                when (view.id) {
                    // Only moreBtn is handled, and taps on other child views do nothing.
                    R.id.moreBtn -> {
                        startActivity(
                            Intent.createChooser(
                                createShareIntent("Ada berita terbaru dari NEWSPORTAL,\nBaca selengkapnya di :\n" + data.post?.link),
                                getString(R.string.action_share)
                            )
                        )
                    }
                }
            }
        }
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        //Inisialisasi Recycler
        mainRv.apply {
            layoutManager = LinearLayoutManager(this@CategoryActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(dividerItemDecoration)
            adapter = adapterList
        }

        // This must run after mainRv.adapter is set, because the skeleton is given that adapter to
        // bring back when it is hidden.
        initSkeletonAnim()
    }

    override fun onObserveViewModel() {
        // Every page asks for 20 items, so the next page starts where this one ends.
        idCategory = extraId
        homeVm.loadRecentPosts(
            page = nextPage,
            categoryId = extraId,
            perPage = 20
        )
        // LiveData hands its latest value to a new observer, so a result posted before this
        // subscription is still delivered.
        homeVm.postList.onState(
            loading = {
                if (nextPage == 1) {
                    swipeRefresh.isRefreshing = true
                    if (!it) skeletonScreen.hide()
                }
            },
            error = {
                swipeRefresh.isRefreshing = false
                if (nextPage == 1) {
                    skeletonScreen.hide()
                } else {
                    // "400" means there are no more pages
                    if (it == "400") adapterList.loadMoreModule.loadMoreEnd()
                    else adapterList.loadMoreModule.loadMoreFail()
                }
            },
            success = {
                swipeRefresh.isRefreshing = false
                updateUi(it.shuffled())
            }
        )
    }

    /**
     * Each page arrives already shuffled by the success callback, so row order differs from the
     * order received and from one load to the next.
     */
    private fun updateUi(data: List<PostItem>) {
        if (nextPage == 1) {
            // An empty first page swaps the list for emptyLayout. The skeleton was already hidden
            // by the loading(false) call that comes before success.
            if (data.isEmpty()) {
                emptyLayout.show()
                mainRv.gone()
            } else {
                emptyLayout.gone()
                mainRv.show()
                // For the first page, index 0 maps to TWO, 5 to TWO, 6 to ADS, 10 to TWO, and 12
                // to ADS. ADS rows carry no post, so the post at that index follows its ad.
                val newData = data.flatMapIndexed { index, item ->
                    when {
                        // Each ADS row adds one extra row, so 20 posts give 23 rows, with ads
                        // before the posts at 6, 12 and 18.
                        index % 6 == 0 && index > 0 -> listOf(HomeItem(
                            HomeItem.ADS
                        ), HomeItem(HomeItem.ONE, item))
                        index % 5 == 0 -> listOf(HomeItem(
                            HomeItem.TWO,
                            item
                        ))
                        else -> listOf(HomeItem(
                            HomeItem.ONE,
                            item
                        ))
                    }
                }
                // dataList is rebuilt from this first page alone and handed to setList, replacing
                // any rows shown before a refresh. Load more is then switched back on.
                dataList.apply {
                    clear()
                    addAll(newData)
                }
                skeletonScreen.hide()
                swipeRefresh.isRefreshing = false
                adapterList.setList(dataList)
                adapterList.loadMoreModule.isEnableLoadMore = true
            }
        } else {
            if (data.isEmpty() || nextPage <= 1) adapterList.loadMoreModule.loadMoreEnd()
            else {
                val newData = data.flatMapIndexed { index, item ->
                    when {
                        // Multiples of 6 are checked before multiples of 3, so indices 6, 12 and
                        // 18 give an ad plus a TWO row, while 0, 3, 9 and 15 give a single TWO
                        // row.
                        index % 6 == 0 && index > 0 -> listOf(HomeItem(
                            HomeItem.ADS
                        ), HomeItem(HomeItem.TWO, item))
                        // Later pages use a multiple of 3 for TWO rows instead of 5, so at index 3
                        // you get TWO and at index 6 you get ADS, then the post as TWO.
                        index % 3 == 0 -> listOf(HomeItem(
                            HomeItem.TWO,
                            item
                        ))
                        else -> listOf(HomeItem(
                            HomeItem.ONE,
                            item
                        ))
                    }
                }
                adapterList.addData(newData)
            }
        }
        // A first page of 20 posts leaves nextPage at 2, so the next load-more asks for page 2.
        // loadMoreComplete is reported only when rows arrived.
        nextPage++
        if (data.isNotEmpty()) adapterList.loadMoreModule.loadMoreComplete()
    }

    private fun initSkeletonAnim() {
        // Places item_skeleton_main placeholders over mainRv with a moving shimmer lasting 800 ms
        // per pass. It stays until hide() is called from the loading, error or first-page success
        // path.
        skeletonScreen = Skeleton.bind(mainRv)
            .adapter(mainRv.adapter)
            .color(R.color.dark_transparent)
            .duration(800)
            .load(R.layout.item_skeleton_main)
            .frozen(false)
            .show()
    }

    private fun paginate() {
        homeVm.loadRecentPosts(
            page = nextPage,
            categoryId = idCategory,
            perPage = 20
        )
    }

    private fun onRefresh() {
        // Resetting nextPage first makes the result take the page-1 path, with spinner and
        // skeleton handling and a full replacement of the list.
        nextPage = 1
        homeVm.loadRecentPosts(
            true,
            nextPage,
            idCategory,
            20
        )
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
