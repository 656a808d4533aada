/*
 * Binds each post to a looping banner slide, showing its title rendered from HTML, a category chip
 * with a random background colour and a cover image loaded with a progress bar. Tapping a slide
 * first checks connectivity. When online it raises the shared AdsManager counter, asks for an
 * interstitial and opens the post's details screen. When offline it shows a toast instead.
 */
package com.evritix.reader.screen.main

import android.content.Context
import android.text.Html
import android.widget.ProgressBar
import android.widget.Toast
import com.miredor.chiptextviewandroidx.AndroidXChipTextView
import com.makeramen.roundedimageview.RoundedImageView
import com.evritix.reader.R
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.screen.detail.DetailsActivity
import com.evritix.reader.util.AdsManager
import com.evritix.reader.util.NetworkChecker
import com.evritix.reader.util.RandomColor
import com.evritix.reader.util.loadWithProgress
import com.wenjian.loopbanner.LoopAdapter

class BannerAdapter(val mContext: Context, data: List<PostItem>) :
    LoopAdapter<PostItem>(data, R.layout.item_banner) {

    private val randomColor: RandomColor by lazy { RandomColor.getInstance(mContext.resources) }

    override fun onBindView(parent: ViewHolder?, item: PostItem?, position: Int) {
        val imgPhoto: RoundedImageView? = parent?.getView(R.id.imgPhoto)
        parent?.setText(R.id.txtTitle, Html.fromHtml(item?.title?.rendered))

        // Only the first entry of the first category group is used. A post with no category list
        // shows "Default", and a null name becomes the text "null" through toString.
        val katName: String = if (item?.embedded?.kateList?.size ?: 0 >= 1) {
            item?.embedded?.kateList?.get(0)?.get(0)?.katName.toString()
        } else {
            "Default"
        }

        val chip: AndroidXChipTextView? = parent?.getView(R.id.chip)
        chip?.chipBackgroundColor = randomColor.randomColor
        chip?.setText(katName)

        // The first media entry supplies the image URL. With no media, null is passed to
        // loadWithProgress.
        val url: String? = if (item?.embedded?.mediaList?.size ?: 0 > 0) {
            item?.embedded?.mediaList?.get(0)?.sourceUrl
        } else {
            null
        }

        val progressBar: ProgressBar? = parent?.getView(R.id.progressBar)
        if (imgPhoto != null) {
            imgPhoto.loadWithProgress(progressBar, url)
        }

        parent?.itemView?.setOnClickListener {
            val connected = NetworkChecker(mContext).isNetworkConnected()
            if (connected) {
                AdsManager.adcount++
                AdsManager.showInterstitial(mContext)
                // The post id is passed as text, so a null item gives the string "null".
                mContext.startActivity(DetailsActivity.newIntent(mContext, item?.id.toString()))
            } else {
                Toast.makeText(
                    mContext,
                    "Tidak ada koneksi, coba lagi nanti",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
