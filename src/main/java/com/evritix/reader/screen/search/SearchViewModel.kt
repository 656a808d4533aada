package com.evritix.reader.screen.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.util.VMState
import com.evritix.reader.util.setError
import com.evritix.reader.util.setLoading
import com.evritix.reader.util.setSuccess

class SearchViewModel : ViewModel() {

    private val statePostList by lazy { MutableLiveData<VMState<List<PostItem>>>() }
    val postList: LiveData<VMState<List<PostItem>>>
        get() = statePostList


    /**
     * Each call replaces the current state, first with loading and later with the result or error;
     * an earlier search still running is cancelled, so its result can't replace this one's.
     */
    fun searchPosts(query: String) {
        AndroidNetworking.forceCancel("SEARCH_POST")
        statePostList.setLoading()
        // The _embed flag makes the response carry the category and media data the row binder
        // reads.
        AndroidNetworking.get("https://reader.example/wp-json/wp/v2/posts?_embed")
            .setTag("SEARCH_POST")
            .addQueryParameter("search", query)
            .addQueryParameter("per_page", "100")
            .doNotCacheResponse()
            .setPriority(Priority.HIGH)
            .build()
            .getAsObjectList(PostItem::class.java, object : ParsedRequestListener<List<PostItem>?> {
                override fun onResponse(response: List<PostItem>?) {
                    statePostList.setSuccess(response)
                }
                override fun onError(anError: ANError?) {
                    // Only the numeric error code is kept, so the observer sees e.g. "0" for a
                    // failure without an HTTP response.
                    statePostList.setError(anError?.errorCode.toString())
                }
            })
    }

    override fun onCleared() {
        // Only the search is cancelled; other screens' requests on the shared client go on.
        AndroidNetworking.forceCancel("SEARCH_POST")
        super.onCleared()
    }
}
