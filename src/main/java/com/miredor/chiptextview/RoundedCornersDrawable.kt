/*
 * Takes over the inner drawable's callback, so the inner drawable's redraw and animation requests
 * are raised as this drawable's own. Bounds set on the wrapper are copied to the inner drawable
 * and used to rebuild the clip path. draw then clips to that path before drawing the inner
 * drawable.
 */
package com.miredor.chiptextview

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Wraps a drawable and clips it to the chip's pill shape (corner radius half the height), passing
 * state, hotspot and invalidations through.
 */
class RoundedCornersDrawable(private val drawable: Drawable) : Drawable(), Drawable.Callback {
    private val path = Path()
    private val rect = RectF()

    init {
        drawable.callback = this
    }

    override fun draw(canvas: Canvas) {
        // Saving and restoring to the same count keeps the clip from affecting later drawing on
        // the canvas.
        val save = canvas.save()
        canvas.clipPath(path)
        drawable.draw(canvas)
        canvas.restoreToCount(save)
    }

    override fun onBoundsChange(bounds: Rect) {
        drawable.bounds = bounds
        rect.set(bounds)
        path.reset()
        // Example: bounds of 200 by 48 give a radius of 24, so both short ends become half
        // circles.
        val radius = bounds.height() / 2F
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
    }

    override fun isStateful() = drawable.isStateful

    override fun onStateChange(state: IntArray): Boolean = drawable.setState(state)

    override fun setHotspot(x: Float, y: Float) = drawable.setHotspot(x, y)

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    @Suppress("DEPRECATION")
    override fun getOpacity() = drawable.opacity

    override fun invalidateDrawable(who: Drawable) = invalidateSelf()

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) = scheduleSelf(what, `when`)

    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)
}
