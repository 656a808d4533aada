/*
 * WebView that watches single taps with a GestureDetector while still passing every touch to the
 * normal WebView handling. On a tap it reads the WebView's hit-test result. Images, linked or not,
 * go to onClick with their URL, and plain links go to onOpenWeb. Any other tap is reported as
 * unhandled.
 */
package com.evritix.reader.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView

/**
 * A WebView that reports a tap on an image or on a link to its OnWebViewClicked.
 */
class ClickableWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private var listener: OnWebViewClicked? = null

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val result = hitTestResult
            // A hit with no extra URL, such as a tap on plain text, is left alone.
            val url = result.extra ?: return false
            when (result.type) {
                HitTestResult.IMAGE_TYPE, HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> listener?.onClick(this@ClickableWebView, url)
                HitTestResult.SRC_ANCHOR_TYPE -> listener?.onOpenWeb(url)
                else -> return false
            }
            return true
        }
    })

    fun setOnWebViewClickListener(listener: OnWebViewClicked) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        tapDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }
}
