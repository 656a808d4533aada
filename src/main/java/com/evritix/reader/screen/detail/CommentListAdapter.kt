/*
 * Shows a post's comments in a RecyclerView, one row per item of the list given at construction.
 * onCreateViewHolder inflates the row layout and CommentHolder looks up its four views once.
 * onBindViewHolder then reads the comment at that position and fills those views. The avatar is
 * loaded through Glide, and the comment body is parsed as HTML. The list is never copied or
 * changed here, so the row count follows whatever list the caller passed in.
 */
package com.evritix.reader.screen.detail

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.evritix.reader.R
import com.evritix.reader.app.GlideApp
import com.evritix.reader.data.model.comments.Comments
import com.evritix.reader.util.toUnicode

/**
 * The context is kept only for Glide in setAvatar; inflation uses the parent's context instead.
 */
class CommentListAdapter(private val context: Context, private val commentList: List<Comments>) : RecyclerView.Adapter<CommentListAdapter.CommentHolder>() {
    override fun getItemCount(): Int {
        return commentList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.comment_list_layout, parent, false)
        return CommentHolder(v)
    }

    override fun onBindViewHolder(holder: CommentHolder, position: Int) {
        val authorName = commentList[position].authorName
        // Every "T" is replaced by a space and the suffix " WIB" is appended, so
        // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss WIB".
        val date = commentList[position].date.replace("T", " ") + " WIB"
        val content = commentList[position].content.rendered.toUnicode()
        // Every row gets this same fixed image URL, whatever the comment's author.
        val commentAuthorAvatarMedium = "https://i2.wp.com/newsreader.example/wp-content/uploads/2019/03/logo.png?ssl=1"
        holder.imgAuthorAvatar.setAvatar(commentAuthorAvatarMedium)
        holder.tvAuthorName.text = authorName
        holder.tvCommentDate.text = date
        holder.tvCommentContent.setCommentContent(content)
    }

    /**
     * Being inner gives the holder access to the adapter; the views are found once per holder and
     * reused on each rebind.
     */
    inner class CommentHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        var imgAuthorAvatar: ImageView = rootView.findViewById(R.id.authorAvatar)
        var tvAuthorName: TextView = rootView.findViewById(R.id.commentAuthor)
        var tvCommentDate: TextView = rootView.findViewById(R.id.commentDate)
        var tvCommentContent: TextView = rootView.findViewById(R.id.commentContent)

    }

    /**
     * The one-argument Html.fromHtml is deprecated from API 24, so the warning is silenced rather
     * than branching on the SDK version.
     */
    @Suppress("DEPRECATION")
    private fun TextView.setCommentContent(commentContent: String) {
        text = Html.fromHtml(commentContent)
    }

    /**
     * Glide crops the image to a circle and shows the launcher icon if loading fails.
     */
    private fun ImageView.setAvatar(avatarUrl: String) {
        GlideApp.with(context)
                .load(avatarUrl)
                .apply(RequestOptions.circleCropTransform())
                .error(R.mipmap.ic_launcher)
                .into(this)
    }
}
