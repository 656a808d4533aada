/*
 * Loads the latest posts with a blocking AndroidNetworking GET on the IO dispatcher and maps each
 * post to an Article. The resulting list is published through the read-only articles. refreshing
 * is true for the length of each load and stays a public MutableLiveData.
 */
package com.evritix.reader.screen.main

import android.text.Html
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.androidnetworking.AndroidNetworking
import com.evritix.reader.app.AppConstant
import com.evritix.reader.app.AppDispatchers
import com.evritix.reader.data.local.Article
import com.evritix.reader.data.local.Resource
import com.evritix.reader.data.local.Source
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.screen.base.BaseViewModel
import com.evritix.reader.util.awaitResource
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * The home list: the latest posts as Articles.
 */
class NewsViewModel(dispatchers: AppDispatchers) : BaseViewModel(dispatchers) {
    val refreshing = MutableLiveData<Boolean>(false)
    private val stateArticles = MutableLiveData<List<Article>>()
    val articles: LiveData<List<Article>> get() = stateArticles

    /**
     * On failure the spinner stops and the old list stays.
     */
    fun refreshArticles() {
        launch {
            refreshing.value = true
            // In a supervisor scope a failed load comes back through awaitResource instead of
            // cancelling the view model's job.
            val result = supervisorScope { async(dispatchers.io) { loadArticles() }.awaitResource() }
            if (result is Resource.Success) stateArticles.value = result.data
            refreshing.value = false
        }
    }

    /**
     * The single-argument Html.fromHtml is deprecated from API 24.
     */
    @Suppress("DEPRECATION")
    private fun loadArticles(): List<Article> {
        // doNotCacheResponse makes each refresh reach the server instead of returning a cached
        // copy.
        val response = AndroidNetworking.get(AppConstant.API_POST)
            .doNotCacheResponse()
            .build()
            .executeForObject(Array<PostItem>::class.java)
        // A failed response throws its error, so the caller sees the whole load as failed and no
        // partial list is built.
        if (!response.isSuccess) throw response.error!!
        // Each post becomes one Article. The title has its HTML tags and entities turned into
        // plain text, the Source is the first category's name, and the image is the first media
        // item's URL; any missing part gives null.
        return (response.result as Array<PostItem>).map { post ->
            Article(
                post.id,
                Html.fromHtml(post.title?.rendered.orEmpty()).toString(),
                Source(post.embedded?.kateList?.firstOrNull()?.firstOrNull()?.katName),
                post.embedded?.mediaList?.firstOrNull()?.sourceUrl
            )
        }
    }
}
