package com.evritix.reader.util

import android.view.View

/**
 * Taps in a ClickableWebView: on an image, or on a link.
 */
interface OnWebViewClicked {
    /**
     * view is the tapped ClickableWebView; url is the image's source.
     */
    fun onClick(view: View, url: String)
    fun onOpenWeb(extraUrl: String)
}
