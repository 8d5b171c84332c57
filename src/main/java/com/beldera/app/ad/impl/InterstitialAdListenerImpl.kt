package com.beldera.app.ad.impl

import com.beldera.app.ad.InterstitialAdListener
import com.beldera.app.ad.info.InterstitialAd

/** Does nothing on every callback; subclasses override the ones they need. */
open class InterstitialAdListenerImpl : InterstitialAdListener {
    override fun <AD> onAdLoadSuccess(interstitialAd: InterstitialAd<AD>) {}
    override fun onAdPlaySuccess() {}
    override fun onAdLoadFail() {}
    override fun onAdPlayFail() {}
    override fun onAdReward() {}
    override fun onAdClick() {}
    override fun onAdClose() {}
}
