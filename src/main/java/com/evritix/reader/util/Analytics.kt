/*
 * Declares the analytics events the app logs, each with one value.
 */
package com.evritix.reader.util

interface Analytics {
    fun logCategoryItem(category : String)
    fun logEnableAds(enableAds: Boolean)
    fun openDetailEvent(urlExtra : String)
}
