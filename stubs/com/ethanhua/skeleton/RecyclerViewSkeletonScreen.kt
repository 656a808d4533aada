// Stand-in for Skeleton (not served here): swaps a RecyclerView's adapter for rows of a placeholder
// layout wrapped in a ShimmerLayout, and puts the real adapter back on hide().
package com.ethanhua.skeleton

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.supercharge.shimmerlayout.ShimmerLayout

class RecyclerViewSkeletonScreen private constructor(builder: Builder) {
    private val recyclerView = builder.recyclerView
    private val actualAdapter = builder.actualAdapter
    private val skeletonAdapter = SkeletonAdapter(builder.layoutRes, ROWS, builder.colorRes, builder.duration)
    private val frozen = builder.frozen
    private var shown = false

    fun show() {
        recyclerView.adapter = skeletonAdapter
        if (frozen) recyclerView.suppressLayout(true)
        shown = true
    }

    fun hide() {
        // Calling hide() before show(), or twice, leaves the adapter as it is here, whereas the
        // library's hide puts the real adapter back each time.
        if (!shown) return
        shown = false
        recyclerView.suppressLayout(false)
        recyclerView.adapter = actualAdapter
    }

    class Builder(internal val recyclerView: RecyclerView) {
        internal var actualAdapter: RecyclerView.Adapter<*>? = null
        internal var colorRes = android.R.color.darker_gray
        internal var duration = 1000
        internal var layoutRes = 0
        internal var frozen = true

        fun adapter(adapter: RecyclerView.Adapter<*>?) = apply { actualAdapter = adapter }

        fun color(@ColorRes color: Int) = apply { colorRes = color }

        fun duration(duration: Int) = apply { this.duration = duration }

        fun load(@LayoutRes layout: Int) = apply { layoutRes = layout }

        fun frozen(frozen: Boolean) = apply { this.frozen = frozen }

        fun show() = RecyclerViewSkeletonScreen(this).apply { show() }
    }

    private class SkeletonAdapter(
        private val layoutRes: Int,
        private val count: Int,
        private val colorRes: Int,
        private val duration: Int
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = count

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val shimmer = ShimmerLayout(parent.context)
            shimmer.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            shimmer.addView(LayoutInflater.from(parent.context).inflate(layoutRes, shimmer, false))
            shimmer.setShimmerColor(ContextCompat.getColor(parent.context, colorRes))
            shimmer.setShimmerAnimationDuration(duration)
            return object : RecyclerView.ViewHolder(shimmer) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ShimmerLayout).startShimmerAnimation()
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            (holder.itemView as ShimmerLayout).stopShimmerAnimation()
        }
    }

    private companion object {
        const val ROWS = 10
    }
}
