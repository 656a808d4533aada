/*
 * Gives a view a pill-shaped outline over its area inside padding, with corner radius half its
 * height, matching the chip ChipTextView draws for shadows and clipping.
 */
package com.miredor.chiptextview

import android.annotation.TargetApi
import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

@TargetApi(21)
class ChipOutlineProvider : ViewOutlineProvider() {

    private val rect by lazy { Rect() }

    override fun getOutline(view: View, outline: Outline) {
        rect.left = view.paddingLeft
        rect.top = view.paddingTop
        rect.right = view.width - view.paddingRight
        rect.bottom = view.height - view.paddingBottom
        outline.setRoundRect(rect, rect.height() / 2F)
    }
}
