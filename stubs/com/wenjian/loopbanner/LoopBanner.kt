// Stand-in for LoopBanner (not served here): a ViewPager that shows its adapter's items in a loop and
// moves to the next page every few seconds while it is on screen.
package com.wenjian.loopbanner

import android.content.Context
import android.database.DataSetObserver
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager

class LoopBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val pager = ViewPager(context)
    private val ticker = Handler(Looper.getMainLooper())
    private val advance = object : Runnable {
        override fun run() {
            val current = adapter ?: return
            if (current.dataCount > 1) {
                val next = pager.currentItem + 1
                if (next < current.count) pager.setCurrentItem(next, true)
                else pager.setCurrentItem(current.startPage(), false)
            }
            ticker.postDelayed(this, INTERVAL_MS)
        }
    }
    private val observer = object : DataSetObserver() {
        override fun onChanged() {
            val current = adapter ?: return
            if (pager.currentItem < current.dataCount) pager.setCurrentItem(current.startPage(), false)
        }
    }

    var adapter: LoopAdapter<*>? = null
        set(value) {
            field?.unregisterDataSetObserver(observer)
            field = value
            pager.adapter = value
            if (value != null) {
                value.registerDataSetObserver(observer)
                pager.setCurrentItem(value.startPage(), false)
            }
        }

    init {
        addView(pager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ticker.removeCallbacks(advance)
        ticker.postDelayed(advance, INTERVAL_MS)
    }

    override fun onDetachedFromWindow() {
        ticker.removeCallbacks(advance)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val INTERVAL_MS = 3000L
    }
}
