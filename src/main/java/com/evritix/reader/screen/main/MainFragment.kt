/*
 * Shows a paged, pull-to-refresh list of posts for one category, with placeholder skeleton rows
 * until the first page arrives. The category id comes from the fragment argument, and every
 * request goes through MainViewModel.loadRecentPosts with a page size of 20. Results come back
 * through the three postList callbacks registered in observeViewModel. nextPage is the shared
 * cursor: refresh resets it to 1, each updateUi call advances it, page 1 replaces the list and
 * later pages are appended. Each page is shuffled and expanded into HomeItem rows with ad slots
 * and two row types mixed in, and a HomeEvent arriving while the fragment is started triggers a
 * refresh.
 */
package com.evritix.reader.screen.main

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.evritix.reader.R
import com.evritix.reader.data.model.HomeEvent
import com.evritix.reader.data.model.HomeItem
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.screen.base.BaseLazyFragment
import com.evritix.reader.screen.detail.DetailsActivity
import com.evritix.reader.util.AdsManager
import com.evritix.reader.util.CustomLoadMoreView
import androidx.recyclerview.widget.DividerItemDecoration
import com.evritix.reader.util.NetworkChecker
import com.evritix.reader.util.createShareIntent
import com.evritix.reader.util.gone
import com.evritix.reader.util.show
import com.evritix.reader.util.toast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainFragment : BaseLazyFragment() {
    private lateinit var adapterList: MainAdapter
    private lateinit var skeletonScreen: RecyclerViewSkeletonScreen
    /**
     * Page number of the next request; 1 means the next response replaces the list, and anything
     * larger is appended.
     */
    private var nextPage = 1
    /**
     * Holds the rows of the first page only, because later pages go straight to the adapter
     * through addData.
     */
    private val dataList = arrayListOf<HomeItem>()
    /**
     * Lazy, so the arguments are read on first use rather than at construction; a missing argument
     * yields an empty string.
     */
    private val extraId: String by lazy {
        arguments?.getString(ARG_SECTION_NUMBER) ?: ""
    }
    private val homeVm: MainViewModel by viewModel()
    /**
     * Set from extraId in observeViewModel, so paginate and onRefresh query the same category as
     * the first load.
     */
    private var idCategory: Long = -1

    companion object {
        private const val ARG_SECTION_NUMBER = "section_number"

        fun newInstance(sectionNumber: String?): MainFragment {
            val fragment = MainFragment()
            val args = Bundle()
            args.putString(ARG_SECTION_NUMBER, sectionNumber)
            fragment.arguments = args
            return fragment
        }
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_main
    }

    override fun initData() {
        observeViewModel()
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            onRefresh()
        }

        adapterList = MainAdapter(emptyList())
        adapterList.setHasStableIds(true)
        adapterList.loadMoreModule.loadMoreView = CustomLoadMoreView()
        adapterList.loadMoreModule.setOnLoadMoreListener { paginate() }
        // Load-more fires when the list is scrolled to within one item of its end.
        adapterList.loadMoreModule.preLoadNumber = 1
        // No load-more is attempted while the first page does not fill the screen.
        adapterList.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapterList.setOnItemClickListener { adapter, _, i ->
            val entry = adapter.getItem(i) as HomeItem
            // The interstitial and the details screen are only opened when a connection is
            // reported; otherwise only a toast is shown.
            if (NetworkChecker(requireContext()).isNetworkConnected()) {
                    // The shared counter is raised on every connected tap, before showInterstitial
                    // is called.
                    AdsManager.adcount++
                AdsManager.showInterstitial(requireContext())
                startActivity(DetailsActivity.newIntent(requireActivity(), entry.post?.id.toString()))

                } else toast(  "Tidak ada koneksi, coba lagi nanti")
        }
        adapterList.setOnItemChildClickListener { adapter, view, i ->
            val entry = adapter.getItem(i) as HomeItem
            when (view.id) {
                // Tapping moreBtn opens a share chooser whose text carries the post link.
                R.id.moreBtn -> {
                    startActivity(
                        Intent.createChooser(
                            createShareIntent(
                                "Ada berita terbaru dari KABARKITA,\n" +
                                    "Baca selengkapnya di :\n${entry.post?.link}"
                            ), getString(R.string.action_share)
                        )
                    )
                }
            }
        }
        val dividerItemDecoration = DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.mainRv).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            addItemDecoration(dividerItemDecoration)
            adapter = adapterList
        }
        // Must run after the adapter is set, because the skeleton wraps the RecyclerView's current
        // adapter and puts it back on hide.
        initSkeletonAnim()
    }

    private fun initSkeletonAnim() {
        skeletonScreen = Skeleton.bind(requireView().findViewById<RecyclerView>(R.id.mainRv))
            .adapter( requireView().findViewById<RecyclerView>(R.id.mainRv).adapter)
            .color(R.color.dark_transparent)
            .duration(800)
            .load(R.layout.item_skeleton_main)
            .frozen(false)
            .show()
    }

    private fun paginate() {
        // Non-refresh request for nextPage of the stored category; it is triggered by load-more.
        homeVm.loadRecentPosts(false, nextPage, idCategory, 20)
    }

    override fun onRefresh() {
        // Resetting to 1 makes the response replace the whole list in updateUi.
        nextPage = 1
        homeVm.loadRecentPosts(true, nextPage, idCategory, 20)
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so refresh events are only received while the fragment
        // is started.
        EventBus.getDefault().register(this)
    }

    override fun observeViewModel() {
        idCategory = extraId.toLong()
        // First request. The callbacks below use skeletonScreen and the views, so this relies on
        // viewCreated having already run.
        homeVm.loadRecentPosts(false, nextPage, extraId.toLong(), 20)
        homeVm.postList.onState({ isFirstTime ->
            if (nextPage == 1) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                if (!isFirstTime) skeletonScreen.hide()
            }
        },
            { entry ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                // Posts are shuffled before they become rows, so their order within a page differs
                // from the response order.
                updateUi(entry.shuffled())
            },
            { msg ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                if (nextPage == 1) {
                    skeletonScreen.hide()
                } else {
                    // On later pages, the message "400" ends load-more for good. Any other failure
                    // marks it failed, so that another load can be tried.
                    if (msg == "400") {
                        adapterList.loadMoreModule.loadMoreEnd()
                    } else adapterList.loadMoreModule.loadMoreFail()
                }
            })
    }

    private fun updateUi(data: List<PostItem>) {
        if (nextPage == 1) {
            if (data.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.emptyLayout).show()
                requireView().findViewById<RecyclerView>(R.id.mainRv).gone()
            } else {
                val temp = arrayListOf<HomeItem>()
                // an ad slot comes before every sixth position (after the first)
                data.forEachIndexed { i, _ ->
                    if (i % 6 == 0 && i > 0)
                        temp.add(HomeItem(HomeItem.ADS))
                    // For 20 posts, ads go before indices 6, 12 and 18 and TWO rows fall at 0, 5,
                    // 10 and 15. The other 16 posts become ONE rows, giving 23 rows in all.
                    if (i % 5 == 0) temp.add(HomeItem(HomeItem.TWO, data[i]))
                    else temp.add(HomeItem(HomeItem.ONE, data[i]))
                }
                // Clearing first makes a refresh replace the list rather than extend it.
                dataList.clear()
                dataList.addAll(temp)
                skeletonScreen.hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                adapterList.setList(dataList)
                // Re-enabled after a non-empty first page so that scrolling can request page 2.
                adapterList.loadMoreModule.isEnableLoadMore = true
            }
        } else if (data.isNotEmpty() && nextPage > 1) {
            val temp = arrayListOf<HomeItem>()
            data.forEachIndexed { i, _ ->
                if (i % 6 == 0 && i > 0)
                    temp.add(HomeItem(HomeItem.ADS))
                // On later pages TWO rows fall on every third post, so 20 posts give 7 TWO rows,
                // 13 ONE rows and 3 ads. The ad and layout positions restart at 0 on each page.
                if (i % 3 == 0) temp.add(HomeItem(HomeItem.TWO, data[i]))
                else temp.add(HomeItem(HomeItem.ONE, data[i]))
            }
            adapterList.addData(temp)
        } else {
            // An empty later page means there is nothing more to load.
            adapterList.loadMoreModule.loadMoreEnd()
        }
        // Advances after every response, empty ones included.
        nextPage++
        if (data.isNotEmpty()) adapterList.loadMoreModule.loadMoreComplete()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeEvent) {
        // Only events flagged isRefresh reload the list from page 1.
        if (event.isRefresh) onRefresh()
    }

    override val scope: String
        get() = "Main Fragment"
}
