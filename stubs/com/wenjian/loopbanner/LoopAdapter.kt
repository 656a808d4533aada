// Stand-in for LoopBanner (not served here): the page adapter that LoopBanner loops through.
package com.wenjian.loopbanner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.PagerAdapter

abstract class LoopAdapter<T>(private val data: List<T>, @LayoutRes private val layoutId: Int) : PagerAdapter() {

    abstract fun onBindView(holder: ViewHolder?, item: T?, position: Int)

    /** Number of real items; the list is read live, so the caller may refill it and notify. */
    internal val dataCount: Int get() = data.size

    /** Page count: many rounds of the data so the pager can move on in either direction. */
    override fun getCount() = if (data.size > 1) data.size * ROUNDS else data.size

    /** The page in the middle that shows the first item. */
    internal fun startPage() = if (data.size > 1) data.size * (ROUNDS / 2) else 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val index = position % data.size
        val view = LayoutInflater.from(container.context).inflate(layoutId, container, false)
        onBindView(ViewHolder(view), data[index], index)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }

    override fun isViewFromObject(view: View, page: Any) = view === page

    override fun getItemPosition(page: Any) = POSITION_NONE

    class ViewHolder(val itemView: View) {
        fun <V : View> getView(@IdRes id: Int): V? = itemView.findViewById(id)

        fun setText(@IdRes id: Int, text: CharSequence?) {
            getView<TextView>(id)?.text = text
        }
    }

    private companion object {
        const val ROUNDS = 1000
    }
}
