/*
 * Callbacks for one interstitial ad; load success passes the ad over so it can be shown later.
 */
package com.beldera.app.ad

import com.beldera.app.ad.info.InterstitialAd

interface InterstitialAdListener {
    fun <AD> onAdLoadSuccess(interstitialAd: InterstitialAd<AD>)
    fun onAdPlaySuccess()
    fun onAdLoadFail()
    fun onAdPlayFail()
    fun onAdReward()
    fun onAdClick()
    fun onAdClose()
}
