/*
 * Binds each related post to a row_related_post row, showing its rendered title and, when the post
 * embeds media, the first media item's source URL as a rounded image.
 */
package com.evritix.reader.screen.detail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.evritix.reader.R
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.util.loadRoundConner

class RelatedAdapter(data: MutableList<PostItem>) : BaseQuickAdapter<PostItem, BaseViewHolder>(R.layout.row_related_post, data) {
    override fun convert(helper: BaseViewHolder, item: PostItem) {
        helper.setText(R.id.txtTitle, item?.title?.rendered)

        // The size falls back to 0 when embedded or mediaList is null, so get(0) runs only on a
        // non-empty list; an empty list gives a null photo, as does a null first item or source
        // URL.
        val size = item?.embedded?.mediaList?.size ?: 0
        val photo: String? = if (size > 0) {
            item?.embedded?.mediaList?.get(0)?.sourceUrl
        } else null

        // With no usable URL the image is cleared, so a recycled row does not keep the previous
        // post's image.
        if (photo != null && photo.isNotEmpty()) {
            helper.getView<RoundedImageView>(R.id.ivRelated)?.let { it.loadRoundConner(photo) }
        } else helper.getView<RoundedImageView>(R.id.ivRelated).loadRoundConner(null)
    }
}
