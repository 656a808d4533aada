/*
 * Shows a paged feed of recent posts: a looping banner header plus a list that grows as the user
 * scrolls. The view model's postList state drives the screen: loading, success and error callbacks
 * update the swipe spinner, the skeleton placeholder and the adapter's load-more state. The
 * nextPage field is shared by every path. It decides which page is requested and whether a result
 * is treated as a fresh first page or appended. Pull-to-refresh and a HomeEvent posted on the
 * EventBus both reset the feed to page 1.
 */
package com.evritix.reader.screen.main

import android.content.Intent
import android.os.Bundle
import android.view.View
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
import com.evritix.reader.util.createShareIntent
import com.evritix.reader.util.localPrefs
import com.evritix.reader.util.NetworkChecker
import com.evritix.reader.util.toast
import com.wenjian.loopbanner.LoopBanner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class RecentPostFragment : BaseLazyFragment() {

    /**
     * Injected through Koin, so the fragment subscribes to this view model's postList in
     * observeViewModel.
     */
    private val homeVm: MainViewModel by viewModel()
    private lateinit var skeletonScreen: RecyclerViewSkeletonScreen
    private lateinit var adapterList: MainAdapter
    /**
     * The banner adapter holds this same list, so clearing and refilling it in updateUi changes
     * what the banner shows once it is notified.
     */
    private val bannerList: ArrayList<PostItem> = arrayListOf()
    private var bannerAdapter: BannerAdapter? = null
    /**
     * This is the page the next request asks for. The observers also use it to tell a first-page
     * result (1) from an appended page. It is raised only after a successful load.
     */
    private var nextPage = 1


    override val scope = "RecentPostFragment"

    override fun layoutRes() = R.layout.fragment_main

    /**
     * The first request goes out before observeViewModel subscribes. Any result is then delivered
     * through the postList state once the subscription is made.
     */
    override fun initData() {
        homeVm.loadRecentPosts(false, nextPage, 0L)
        observeViewModel()
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        super.viewCreated(savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { onRefresh() }

        adapterList = MainAdapter(emptyList()).apply {
            setHasStableIds(true)
            loadMoreModule.loadMoreView = CustomLoadMoreView()
            loadMoreModule.setOnLoadMoreListener { paginate() }
            loadMoreModule.preLoadNumber = 1
            // When the first page does not fill the screen, load-more is not triggered
            // automatically.
            loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        }

        // The banner header is only added when there is no saved state. After a restore,
        // bannerAdapter stays null, and the null-safe notify in updateUi then does nothing.
        if (savedInstanceState == null) {
            val mHeaderView =
                View.inflate(requireActivity(), R.layout.banner_header, null)
            bannerAdapter = BannerAdapter(requireContext(), bannerList)
            mHeaderView.findViewById<LoopBanner>(R.id.lb).adapter = bannerAdapter
            adapterList.addHeaderView(mHeaderView)
        }

        adapterList.setOnItemClickListener { adapter, _, position ->
            val data = (adapter.getItem(position) as HomeItem)
            if (NetworkChecker(requireContext()).isNetworkConnected()) {
                AdsManager.adcount += 1
                AdsManager.showInterstitial(requireContext())
                // The id is turned into a string, so a post with no id is passed as the text
                // "null".
                startActivity(DetailsActivity.newIntent(requireActivity(), data.post?.id.toString()))
            } else {
                toast("Tidak ada koneksi, coba lagi nanti")
            }
        }

        adapterList.setOnItemChildClickListener { adapter, view, position ->
            val data = (adapter.getItem(position) as HomeItem)

            when (view.id) {
                R.id.moreBtn -> {
                    startActivity(
                        Intent.createChooser(
                            createShareIntent("Ada berita terbaru dari BERITAKU," + "\nBaca selengkapnya di :" + "\n" + data.post?.link),
                            getString(R.string.action_share)
                        )
                    )
                }

            }
        }


        requireView().findViewById<RecyclerView>(R.id.mainRv).apply {
            layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL))
            adapter = adapterList
        }

        initSkeletonAnim()
    }

    private fun initSkeletonAnim() {
        // The skeleton wraps the adapter that is already on mainRv. This call has to come after
        // adapterList is assigned in viewCreated.
        skeletonScreen =
            Skeleton.bind(requireView().findViewById<RecyclerView>(R.id.mainRv))
                .adapter(requireView().findViewById<RecyclerView>(R.id.mainRv).adapter)
                .color(R.color.dark_transparent)
                .duration(800)
                .load(R.layout.item_skeleton_main)
                .frozen(false)
                .show()
    }

    private fun paginate() {
        homeVm.loadRecentPosts(false, nextPage, 0L)
    }


    override fun onRefresh() {
        // Resetting to 1 before the request makes the observers treat the response as a fresh
        // first page, replacing the list and banner instead of appending.
        nextPage = 1
        homeVm.loadRecentPosts(true, nextPage, 0L)
    }

    override fun onStart() {
        super.onStart()
        // Registration in onStart is paired with unregistering in onStop, so HomeEvents only reach
        // a started fragment.
        EventBus.getDefault().register(this)
    }

    override fun observeViewModel() {
        homeVm.postList.onState(
            loading = { isRefresh ->
                if (nextPage == 1) {
                    // The spinner is shown only for first-page loads. Later pages rely on the
                    // load-more footer instead.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                    if (!isRefresh) {
                        skeletonScreen.hide()
                    }
                }
            },
            success = {
                if (nextPage == 1) {
                    // The list is cached in its received order. The screen itself gets a shuffled
                    // copy, so banner and list order change on every first-page load.
                    localPrefs.putList("postList", it.toMutableList())
                }

                updateUi(it.shuffled())
            },
            error = {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                if (nextPage != 1) {
                    // Marks the footer as failed so the user can retry that same page. nextPage
                    // was not advanced.
                    adapterList.loadMoreModule.loadMoreFail()
                }
                toast("Error : $it")
            }
        )
    }

    private fun updateUi(data: List<PostItem>) {
        if (nextPage == 1) {
            // With an empty first page nothing here runs: the skeleton and spinner stay as they
            // are, but nextPage still advances below.
            if (data.isNotEmpty()) {
                val homeItems = arrayListOf<HomeItem>()

                // Posts are taken in groups of five. The first group fills the banner and the rest
                // become ONE rows. For example, 12 posts split into groups of 5, 5 and 2, giving 5
                // banner posts and 7 list rows.
                data.chunked(5).forEachIndexed { index, postItems ->
                    when (index) {
                        0 -> {
                            Timber.i("IndexBanner : $index || P : ${postItems.size}")
                            bannerList.clear()
                            bannerList.addAll(postItems)
                            bannerAdapter?.notifyDataSetChanged()
                        }
                        else -> {
                            postItems.forEach { postItem ->
                                Timber.i("IndexNonBanner : $index || P : ${postItem.title?.rendered}")
                                homeItems.add(
                                    HomeItem(HomeItem.ONE, postItem)
                                )
                            }
                        }
                    }
                }

                skeletonScreen.hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                // This replaces all list rows at once and re-enables load-more, which may have
                // been ended by an earlier empty page.
                adapterList.setNewData(homeItems)
                adapterList.loadMoreModule.isEnableLoadMore = true
            }
        } else {
            if (data.isNotEmpty() && nextPage > 1) {
                val homeItems = arrayListOf<HomeItem>()
                // Index 0 is a multiple of both 5 and 6, so it becomes a TWO item, not an ad.
                // Example: indexes 5 and 10 give TWO items and 6 and 12 give ADS items. The post
                // at an ADS index follows its ad.
                data.forEachIndexed { index, postItem ->
                    // an ad slot comes before every sixth position (after the first)
                    if (index % 6 == 0 && index > 0) {
                        homeItems.add(
                            HomeItem(HomeItem.ADS)
                        )
                    }
                    if (index % 5 == 0) {
                        // With 7 posts the result is TWO, four ONE, TWO, ADS, ONE: 8 rows in all.
                        homeItems.add(
                            HomeItem(HomeItem.TWO, postItem)
                        )
                    } else {
                        homeItems.add(
                            HomeItem(HomeItem.ONE, postItem)
                        )
                    }
                }
                adapterList.addData(homeItems)
            } else {
                // An empty later page ends load-more, so no further pages are requested until a
                // refresh re-enables it.
                adapterList.loadMoreModule.loadMoreEnd()
            }
        }
        // The counter is advanced after every success, including empty ones, so the next paginate
        // call asks for the following page.
        nextPage++
        if (data.isNotEmpty()) adapterList.loadMoreModule.loadMoreComplete()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so onRefresh can safely touch the views and adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeEvent) {
        if (event.isRefresh) onRefresh()
    }

    companion object {
        fun newInstance(): RecentPostFragment {
            return RecentPostFragment()
        }
    }

}
