/*
 * Fills one search-result row from a PostItem. It shows the title parsed from HTML and a category
 * chip with a colour from RandomColor. The first embedded media URL goes to loadRoundConner.
 * Tapping the row opens DetailsActivity with the post id as a string.
 */
package com.evritix.reader.screen.search

import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.miredor.chiptextviewandroidx.AndroidXChipTextView
import com.makeramen.roundedimageview.RoundedImageView
import com.evritix.reader.R
import com.evritix.reader.data.model.PostItem
import com.evritix.reader.screen.detail.DetailsActivity
import com.evritix.reader.util.RandomColor
import com.evritix.reader.util.loadRoundConner

class SearchVH(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Lazy, so the colour helper is fetched on first bind and then reused by this holder.
     */
    private val randomColor by lazy { RandomColor.getInstance(view.context.resources) }

    fun bind(
        item: PostItem
    ) = with(view) {
        findViewById<TextView>(R.id.titleText).text = Html.fromHtml(item.title?.rendered)
        val category =
            if ((item.embedded?.kateList?.size ?: 0) >= 1)
                item.embedded?.kateList?.get(0)?.get(0)?.katName.toString()
            else
                "Default"

        findViewById<AndroidXChipTextView>(R.id.chipCategory).chipBackgroundColor = randomColor.randomColor
        findViewById<AndroidXChipTextView>(R.id.chipCategory).setText(category)

        // Null when mediaList is null or empty, or when its first sourceUrl is null.
        val postImg = if ((item.embedded?.mediaList?.size?: 0 ) > 0 && item.embedded?.mediaList?.get(0)?.sourceUrl != null) item.embedded?.mediaList?.get(0)?.sourceUrl else null
        findViewById<RoundedImageView>(R.id.postImg).loadRoundConner(postImg)

        setOnClickListener {
            context.startActivity(DetailsActivity.newIntent(context, item.id.toString()))
        }
    }
}
