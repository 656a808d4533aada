/*
 * Loads a post, related posts and a post's comments from WordPress REST endpoints through
 * AndroidNetworking, and posts new comments. Each request publishes its progress and outcome into
 * its own MutableLiveData of VMState through the setLoading, setSuccess and setError helpers. The
 * comment list and related-post list are exposed read-only, while stateSendComment is public and
 * mutable. statePost is created lazily by getPost, and that first call also starts its load.
 * loadData may be called again later to refresh, but only after getPost has run.
 */
package com.evritix.reader.screen.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseListener
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.firebase.auth.FirebaseAuth
import com.evritix.reader.data.model.PostDataItem
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.data.model.comments.Comments
import com.evritix.reader.util.VMState
import com.evritix.reader.util.localPrefs
import com.evritix.reader.util.setError
import com.evritix.reader.util.setLoading
import com.evritix.reader.util.setSuccess
import okhttp3.Response
import timber.log.Timber

class DetailViewModel : ViewModel() {

    companion object {
        const val TAG = "DetailViewModel"
    }

    private var fbAuth: FirebaseAuth = FirebaseAuth.getInstance()
    /**
     * Stays uninitialised until getPost runs, so calling loadData first throws
     * UninitializedPropertyAccessException. It is internal so StatePostReference can read and
     * write it.
     */
    internal lateinit var statePost: MutableLiveData<VMState<PostDataItem>>
    private val statePostList: MutableLiveData<VMState<List<PostItem>>> = MutableLiveData()
    private val stateCommentList: MutableLiveData<VMState<List<Comments>>> = MutableLiveData()
    val stateSendComment = MutableLiveData<VMState<Boolean>>()

    val commentList: LiveData<VMState<List<Comments>>> get() = stateCommentList
    val postList: LiveData<VMState<List<PostItem>>> get() = statePostList

    fun getPost(id: String): LiveData<VMState<PostDataItem>> {
        // Only the first call creates the LiveData and starts a load. Later calls, even with a
        // different id, return the same instance without fetching again.
        if (!::statePost.isInitialized) {
            statePost = MutableLiveData()
            loadData(id)
        }

        return statePost
    }

    fun loadData(id: String) {
        statePost.setLoading()
        // The _embed parameter asks WordPress to inline linked resources in the post JSON.
        AndroidNetworking.get("https://newsreader.example/wp-json/wp/v2/posts/$id?_embed")
                .doNotCacheResponse()
                .setTag("POST")
                .build().getAsObject(PostDataItem::class.java, object : ParsedRequestListener<PostDataItem> {
                    override fun onResponse(response: PostDataItem?) {
                        // A null parsed body is reported as an error, so observers never receive a
                        // success holding null.
                        if (response != null) {
                            statePost.setSuccess(response)
                        } else {
                            statePost.setError("gagal memuat data")
                            Timber.i("Error isNull: true")
                        }
                    }

                    override fun onError(anError: ANError?) {
                        statePost.setError("gagal memuat data")
                        Timber.i("Error : ${anError?.errorBody}")
                    }
                })
    }

    /**
     * excludeId keeps the post currently shown out of its own related list. With the defaults, one
     * page of six posts is requested.
     */
    fun loadRelatedPost(page: Int = 1, perPage: Int = 6, categoryId: Long, excludeId: Int) {
        val builder = AndroidNetworking.get("https://newsreader.example/wp-json/wp/v2/posts?_embed")
                .addQueryParameter("page", "$page")
                .addQueryParameter("per_page", "$perPage")
                .addQueryParameter("exclude", "$excludeId")
                .doNotCacheResponse()
                .setTag("POST")
        // A categoryId of 0 means no category filter; a value such as 5 adds categories=5.
        if (categoryId != 0L) builder.addQueryParameter("categories", "$categoryId")
        builder.build().getAsObjectList(PostItem::class.java, object : ParsedRequestListener<List<PostItem>> {
            override fun onResponse(response: List<PostItem>?) {
                // Unlike loadData, a null list is passed straight to setSuccess.
                statePostList.setSuccess(response)
            }

            override fun onError(anError: ANError?) {
                // The error text is only the numeric error code, or "null" when anError is null.
                statePostList.setError("${anError?.errorCode}")
            }
        })

    }

    fun sendComment(msg: String, postId: String) {
        stateSendComment.setLoading()
        // Missing preferences fall back to empty strings, which are still sent as the author
        // fields.
        val email = localPrefs.getString("email", "")
        val name = localPrefs.getString("userName", "")

        Timber.i("sendComment Name : $name || Email : $email ||\\n Message : $msg")

        AndroidNetworking.post("https://newsreader.example/wp-json/wp/v2/comments?_embed")
                .addBodyParameter("post", postId)
                .addBodyParameter("content", msg)
                .addBodyParameter("author_name", name)
                .addBodyParameter("author_email", email)
                .doNotCacheResponse()
                .setTag("sendComment")
                .build()
                .getAsOkHttpResponse(object : OkHttpResponseListener {
                    override fun onResponse(response: Response?) {
                        // Any HTTP reply counts as success here. The value carries isSuccessful,
                        // so a rejected comment arrives as success(false), and a null response as
                        // success(null).
                        stateSendComment.setSuccess(response?.isSuccessful)
                        // The body is never read, so the response is closed to release its
                        // connection.
                        response?.close()
                    }

                    override fun onError(anError: ANError?) {
                        stateSendComment.setError(anError?.message)
                        Timber.e("Send comment error ${anError?.errorBody}")
                    }
                })
    }

    /**
     * Unlike the other loaders, no loading state is set before the request.
     */
    fun getComments(postId: String) {
        AndroidNetworking.get("https://newsreader.example/wp-json/wp/v2/comments?_embed")
                .addQueryParameter("post", postId)
                .addQueryParameter("per_page", "100")
                .doNotCacheResponse()
                .setTag("COMMENTS")
                .build()
                .getAsObjectList(Comments::class.java, object : ParsedRequestListener<List<Comments>> {
                    override fun onResponse(response: List<Comments>?) {
                        stateCommentList.setSuccess(response)
                    }

                    override fun onError(anError: ANError?) {
                        stateCommentList.setError("${anError?.errorCode}")
                    }
                })
    }
}
