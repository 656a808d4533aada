/*
 * The fragment inflates NewsBinding and hands it the view model and itself as lifecycle owner,
 * then feeds NewsViewModel.articles into a MainNewsAdapter. Tapping a row opens DetailsActivity
 * with that article's id as a string. Glide preloads images for rows ahead of the scroll position.
 * The fragment is registered on the default EventBus only between onStart and onStop, so a refresh
 * HomeEvent posted while it is stopped never reaches it.
 */
package com.evritix.reader.screen.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.evritix.reader.NewsBinding
import com.evritix.reader.app.GlideApp
import com.evritix.reader.data.model.HomeEvent
import com.evritix.reader.screen.detail.DetailsActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The home tab: the news list, loaded when it opens, on every swipe and on a refresh HomeEvent.
 */
class NewsFragment : Fragment() {
    private val newsVm: NewsViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = NewsBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        binding.viewModel = newsVm

        val newsAdapter = MainNewsAdapter()
        newsAdapter.setOnItemSelectedListener { position ->
            startActivity(DetailsActivity.newIntent(requireContext(), newsAdapter.currentList[position].id.toString()))
        }
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = newsAdapter
        binding.recycler.addOnScrollListener(
            RecyclerViewPreloader(GlideApp.with(this), newsAdapter, newsAdapter.glideSizeProvider, 5)
        )

        newsVm.articles.observe(this, Observer { newsAdapter.submitList(it) })
        // A load starts on every view creation, even when the view model and its list survived
        // from before.
        newsVm.refreshArticles()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeEvent) {
        // Events whose isRefresh is false are ignored.
        if (event.isRefresh) newsVm.refreshArticles()
    }

    companion object {
        fun newInstance(): NewsFragment {
            return NewsFragment()
        }
    }
}
