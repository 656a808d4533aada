/*
 * Holds the main screen's category and post data as LiveData wrapped in VMState, loaded from local
 * prefs caches or from a REST endpoint through AndroidNetworking. The category-id and
 * category-list holders are created lazily by their getters, which also start the first load, and
 * later calls reuse them. When no cached categories exist, a CategoryWorker is enqueued, and
 * inProgress reports whether work tagged CategoryWorker is still running. Post requests carry the
 * tag POST, so onCleared and cancelRequest can cancel them.
 */
package com.evritix.reader.screen.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.work.WorkManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.evritix.reader.data.model.CatSearchResponse
import com.evritix.reader.data.model.CategoryItem
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.util.VMState
import com.evritix.reader.util.localPrefs
import com.evritix.reader.util.setError
import com.evritix.reader.util.setLoading
import com.evritix.reader.util.setSuccess
import com.evritix.reader.worker.CategoryWorker
import timber.log.Timber

class MainViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        const val TAG = "MainViewModel"
    }

    /**
     * Created on the first getCategoryId call; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stateCategoryId: MutableLiveData<VMState<CatSearchResponse>>
    private lateinit var stateCategoryList: MutableLiveData<VMState<MutableList<CategoryItem>>>
    private val statePostList: MutableLiveData<VMState<MutableList<PostItem>>> = MutableLiveData()
    val postList: LiveData<VMState<MutableList<PostItem>>> get() = statePostList
    /**
     * Builds a new mapped LiveData on each read. InProgressMapper yields true only when the tagged
     * list is non-empty and some work is unfinished, and false for a null list.
     */
    val inProgress: LiveData<Boolean>
        get() = Transformations.map(WorkManager.
        getInstance(getApplication()).
        getWorkInfosByTagLiveData(
                "CategoryWorker"
        ) ,InProgressMapper)


    fun getCategoryId(name: String)
            : LiveData<VMState<CatSearchResponse>> {
        // The name only matters on the first call; later calls return the same LiveData without a
        // new search.
        if (!::stateCategoryId.isInitialized) {
            stateCategoryId = MutableLiveData()
            findIdByCategory(name)
        }

        return stateCategoryId
    }


    fun getCategoryList()
            : LiveData<VMState<MutableList<CategoryItem>>> {
        if (!::stateCategoryList.isInitialized) {
            stateCategoryList = MutableLiveData()
            loadCategory()
        }

        return stateCategoryList
    }

    /**
     * Needs getCategoryList to have been called first, or the lateinit field throws. An empty or
     * missing cache leaves the state as set by setLoading.
     */
    fun loadCacheCategory() {
        stateCategoryList.setLoading()
        val cacheCategory = localPrefs.getList("catList", CategoryItem::class.java)
        Timber.i("CATEGORY_CACHE SIZE : ${cacheCategory?.size}")
        if (!cacheCategory.isNullOrEmpty()) stateCategoryList.setSuccess(cacheCategory)
    }


    /**
     * The search term is uppercased and only the first match is kept, so an empty result delivers
     * null through setSuccess.
     */
    fun findIdByCategory(extraName: String) {
        stateCategoryId.setLoading()
        AndroidNetworking.get("https://news-site.example/wp-json/wp/v2/categories")
                .addQueryParameter("search", extraName.toUpperCase())
                .build()
                .getAsObjectList(CatSearchResponse::class.java, object : ParsedRequestListener<MutableList<CatSearchResponse>> {
                    override fun onResponse(response: MutableList<CatSearchResponse>?) {
                        Timber.i("CatResponse : ${response?.firstOrNull()?.id}")
                        stateCategoryId.setSuccess(response?.firstOrNull())
                    }

                    override fun onError(anError: ANError?) {
                        stateCategoryId.setError(anError?.errorBody)
                    }
                })

    }

    fun loadCategory() {
        stateCategoryList.setLoading()
        val cacheCategory = localPrefs.getList("catList", CategoryItem::class.java)
        Timber.i("CATEGORY_SIZE : ${cacheCategory?.size}")
        if (!cacheCategory.isNullOrEmpty()) stateCategoryList.setSuccess(cacheCategory)
        else {
            // Beyond the loading state, nothing is posted to stateCategoryList here; the worker's
            // progress is observed through inProgress.
            CategoryWorker.enqueueIfPossible(getApplication<Application>())
        }

    }

    override fun onCleared() {
        AndroidNetworking.forceCancel(TAG)
        AndroidNetworking.forceCancel("POST")
        super.onCleared()
    }

    fun loadRecentPosts(
            isRefreshed: Boolean = false,
            page: Int,
            categoryId: Long,
            perPage: Int = 50) {
        statePostList.setLoading()
        if (isRefreshed) loadFromNet(page, perPage, categoryId)
        else {
            val localPostCache = localPrefs.getList("postList", PostItem::class.java)
            // The cache only serves the unfiltered first page: page 1 with categoryId 0 uses it,
            // while page 2 or categoryId 5 goes to the network.
            if (localPostCache.isNullOrEmpty().not() && page == 1 && categoryId == 0L)
                statePostList.setSuccess(localPostCache)
            else loadFromNet(page, perPage, categoryId)
        }
    }

    private fun loadFromNet(page: Int, perPage: Int, categoryId: Long) {

        AndroidNetworking.get("https://news-site.example/wp-json/wp/v2/posts?_embed")
                .addQueryParameter("page", page.toString())
                .addQueryParameter("per_page", perPage.toString())
                .apply {
                    // A categoryId of 0 means no category filter.
                    if (categoryId != 0L)
                        addQueryParameter("categories", "$categoryId")
                }
                .doNotCacheResponse()
                .setTag("POST")
                .build()
                .getAsObjectList(PostItem::class.java, object : ParsedRequestListener<MutableList<PostItem>> {
                    override fun onResponse(response: MutableList<PostItem>?) {
                        statePostList.setSuccess(response)
                    }

                    override fun onError(anError: ANError?) {
                        // The error code is posted as text, which is "null" when anError is null.
                        statePostList.setError("${anError?.errorCode}")
                    }
                })
    }
    fun cancelRequest(tag:String){
        AndroidNetworking.forceCancel(tag)
    }

}
