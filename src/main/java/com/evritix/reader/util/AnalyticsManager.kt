/*
 * Sends each Analytics event to Firebase Analytics as a named event with a one-entry Bundle. Each
 * manager fetches the FirebaseAnalytics instance once, from the given context.
 */
package com.evritix.reader.util

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsManager(val context: Context) : Analytics {
    private val fa = FirebaseAnalytics.getInstance(context)

    override fun logEnableAds(enableAds: Boolean) {
        // Bundle(1) is sized for its single parameter.
        fa.logEvent("EA_LOCAL", Bundle(1).apply {
            putBoolean("eaLocalEnabled", enableAds)
        })
    }

    override fun openDetailEvent(urlExtra: String) {
        fa.logEvent("detail_link", Bundle(1).apply {
            putString("link", urlExtra)
        })
    }

    override fun logCategoryItem(category: String) {
        fa.logEvent("category_event", Bundle(1).apply {
            putString("category", category)
        })
    }
}
