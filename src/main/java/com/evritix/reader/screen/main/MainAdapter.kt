/*
 * Adapter for post lists, built on BaseMultiItemQuickAdapter. Each HomeItem's itemType picks its
 * row layout, and convert fills the row from the item's post; ad rows only get a banner load. The
 * given list is copied into a new mutable list, so later changes to the caller's list do not reach
 * the adapter. The adapter also takes part in the library's load-more.
 */
package com.evritix.reader.screen.main

import android.text.Html
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evritix.reader.R
import com.evritix.reader.data.model.HomeItem
import com.evritix.reader.util.AdsManager
import com.evritix.reader.util.RandomColor
import com.evritix.reader.util.loadRoundConner
import com.makeramen.roundedimageview.RoundedImageView
import com.miredor.chiptextviewandroidx.AndroidXChipTextView

/**
 * Post lists: ONE and TWO rows (TWO with the large image) and ADS banner rows.
 */
class MainAdapter(data: List<HomeItem>) :
    BaseMultiItemQuickAdapter<HomeItem, BaseViewHolder>(data.toMutableList()), LoadMoreModule {

    init {
        addItemType(HomeItem.ONE, R.layout.item_home_one)
        addItemType(HomeItem.TWO, R.layout.item_home_two)
        addItemType(HomeItem.ADS, R.layout.item_home_ads)
        // A click on moreBtn in any row goes to the adapter's child-click listener.
        addChildClickViewIds(R.id.moreBtn)
    }

    @Suppress("DEPRECATION")
    override fun convert(holder: BaseViewHolder, item: HomeItem) {
        if (item.itemType == HomeItem.ADS) {
            AdsManager.loadBannerAds(holder.getView(R.id.adView))
            return
        }
        val post = item.post
        holder.setText(R.id.txtTitle, Html.fromHtml(post?.title?.rendered.orEmpty()))
        holder.getView<AndroidXChipTextView>(R.id.chip).apply {
            chipBackgroundColor = RandomColor.getInstance(context.resources).randomColor
            // Uses the first name of the first category group, or "Default" when the post has
            // none.
            setText(post?.embedded?.kateList?.firstOrNull()?.firstOrNull()?.katName ?: "Default")
        }
        holder.getView<RoundedImageView>(R.id.imgPhoto)
            .loadRoundConner(post?.embedded?.mediaList?.firstOrNull()?.sourceUrl)
    }
}
