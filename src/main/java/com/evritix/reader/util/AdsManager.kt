/*
 * Sets up AdMob and loads banners, keeping its state in mutable global fields. initAds initializes
 * the Mobile Ads SDK with the app ID from resources, unless a non-empty "aid" preference overrides
 * it, and marks initialized only on success. loadBannerAds shows and loads a banner only when the
 * "ENABLE_ADS" preference is true, which defaults to false; otherwise it hides the view.
 */
package com.evritix.reader.util

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.evritix.reader.R

import timber.log.Timber

object AdsManager {
    var initialized = false
    private var interstitialAd: InterstitialAd? = null
    var backhandling = 0
    var adcount = 0

    fun initAds(context: Context) {
        try {
            var adsID = context.getString(R.string.admob_id)
            // The stored "aid" wins only when it is present and not empty.
            if (localPrefs.contains("aid")&& !localPrefs.getString("aid","").isNullOrEmpty())
                adsID = localPrefs.getString("aid", "") ?: ""

            MobileAds.initialize(context,adsID)
            initialized = true
        }catch (e: Exception) {
            // If any step throws, the exception is logged and initialized stays false.
            Timber.e(e)
        }
    }

    fun createAdsRequest(): AdRequest.Builder {
        return AdRequest.Builder()
    }

    fun adsEnabled(): Boolean {
        return localPrefs.getBoolean("ENABLE_ADS", false)
    }


    fun loadBannerAds(adView: AdView) {
        println("ADS_ENABLE : ${adsEnabled()}")
        if (adsEnabled()) {
            adView.show()
            adView.loadAd(createAdsRequest().build())
            // When loading fails, the view is hidden so that no empty slot remains.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Timber.i("Banner Loaded")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    adView.gone()
                    Timber.i("Banner Failed to load, Error Code : $errorCode")
                }

            }
        } else {
            adView.gone()
        }
    }

    fun showInterstitial(activity: Context) {
    }
}
