/*
 * Shows Article items in a RecyclerView and also serves Glide's ListPreloader, so images can load
 * ahead of scrolling. ListAdapter diffs new lists through diffUtilCallback. Each created holder
 * gets the stored click callback and registers its image view with glideSizeProvider. Binding
 * fills in the article and chooses whether a banner ad loads. Preload requests are built from the
 * RecyclerView's context, which is known only after onAttachedToRecyclerView.
 */
package com.evritix.reader.screen.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.evritix.reader.ArticleItemBinding
import com.evritix.reader.R
import com.evritix.reader.app.GlideApp
import com.evritix.reader.data.local.Article
import com.evritix.reader.util.AdsManager
import com.evritix.reader.util.RandomColor
import com.evritix.reader.util.gone
import timber.log.Timber

class MainNewsAdapter : ListAdapter<Article, MainNewsAdapter.ArticleViewHolder>(diffUtilCallback), ListPreloader. PreloadModelProvider<Article> {
    companion object {
        /**
         * Items match by title alone, so two articles with equal titles count as one item;
         * contents are compared with equals.
         */
        private val diffUtilCallback = object : DiffUtil.ItemCallback<Article>() {
            override fun areItemsTheSame(oldItem: Article, newItem: Article): Boolean =
                    oldItem.title == newItem.title

            override fun areContentsTheSame(oldItem: Article, newItem: Article): Boolean =
                    oldItem == newItem
        }
    }

    private var onItemSelected: ((Int) -> Unit)? = null
    private var recyclerView:RecyclerView? = null
    val  glideSizeProvider = ViewPreloadSizeProvider<Article>()

    class ArticleViewHolder private constructor(val binding: ArticleItemBinding) :
            RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(parent: ViewGroup): ArticleViewHolder {
                val binding = ArticleItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ArticleViewHolder(binding)
            }
        }

        // A null callback leaves the root without a click listener, and the position comes from
        // adapterPosition at click time, not at bind time.
        fun setOnItemSelectedListener(onItemSelected: ((Int) -> Unit)?) {
            if (onItemSelected != null)
                binding.root.setOnClickListener {
                    onItemSelected(adapterPosition)
                }
        }
    }

    /**
     * The callback is captured here, so setOnItemSelectedListener must run before holders are
     * created; holders made earlier keep whatever callback was set then.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        return ArticleViewHolder.create(parent).apply {
                setOnItemSelectedListener(onItemSelected)
                glideSizeProvider.setView(binding.postImg)
            }
    }

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        val color = RandomColor.getInstance(holder.binding.cardView.context.resources)
        holder.binding.article = getItem(position)
        holder.binding.chipCategory.chipBackgroundColor = color.randomColor
        // Every fifth position from zero gets a banner: positions 0, 5 and 10 call loadBannerAds,
        // while 1 to 4 call gone() on the ad view.
        if(position %  5 == 0){
            Timber.i("Main_News_ADS $position")
            AdsManager.loadBannerAds(holder.binding.adView)
        }else{
            holder.binding.adView.gone()
        }

    }

    /**
     * Returns a one-element list with the article at position, or an empty list when getItem gives
     * null.
     */
    override fun getPreloadItems(position: Int): MutableList<Article> =
            mutableListOf<Article>().apply {
                val item = getItem(position)
                if (item!=null){
                    add(item)
                }
            }


    /**
     * Gives null until onAttachedToRecyclerView stores the RecyclerView, because the Glide request
     * and the corner radius both need its context.
     */
    override fun getPreloadRequestBuilder(item: Article): RequestBuilder<*>? {
        return recyclerView?.context?.let {
            GlideApp.with(it)
                    .load(item.urlToImage)
                    .error(R.drawable.error_placeholder)
                    .transforms(CenterCrop(), RoundedCorners(it.resources.getDimensionPixelSize(R.dimen.content_padding)))
                    .dontAnimate()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }


    fun setOnItemSelectedListener(onItemSelected: (Int) -> Unit) {
        this.onItemSelected = onItemSelected
    }
}
