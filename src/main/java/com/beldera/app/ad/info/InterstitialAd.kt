package com.beldera.app.ad.info

import android.app.Activity

/** A loaded interstitial ad of one SDK; isShow turns true once it has been shown. */
class InterstitialAd<AD>(val ad: AD, private val show: (Activity) -> Unit) {
    var isShow = false
        private set

    fun showAd(activity: Activity) {
        isShow = true
        show(activity)
    }
}
