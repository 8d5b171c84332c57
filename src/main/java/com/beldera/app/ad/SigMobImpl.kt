/*
 * Connects the WindAd SDK to the app: each load method builds an SDK ad from a WindAdRequest,
 * attaches a WindAdListener that passes every SDK callback on to the app's listener, and then
 * starts loading. Reward and interstitial ads are wrapped in RewardAd or InterstitialAd together
 * with a lambda that calls the SDK's show, so callers can show them once they have loaded. initSdk
 * starts the SDK with the app id and then asks for permissions; initSdkNoRequestPermission only
 * starts it.
 */
package com.beldera.app.ad

import android.app.Activity
import android.view.ViewGroup
import com.beldera.app.ad.info.InterstitialAd
import com.beldera.app.ad.info.RewardAd
import com.sigmob.windad.WindAdError
import com.sigmob.windad.WindAdListener
import com.sigmob.windad.WindAdRequest
import com.sigmob.windad.WindAds
import com.sigmob.windad.WindBannerView
import com.sigmob.windad.WindInterstitialAd
import com.sigmob.windad.WindRewardVideoAd
import com.sigmob.windad.WindSplashAD

/** The app's entry to the SigMob (WindAd) SDK: maps its callbacks onto the app's ad listeners. */
object SigMobImpl {
    /**
     * Both constants label each RewardAd with the SDK that produced it.
     */
    private const val SDK_TYPE = "sigmob"
    private const val SDK_NAME = "SigMob"

    fun initSdk(activity: Activity, appId: String) {
        initSdkNoRequestPermission(activity, appId)
        WindAds.requestPermission(activity)
    }

    fun initSdkNoRequestPermission(activity: Activity, appId: String) {
        WindAds.start(appId)
    }

    fun loadSplashAd(activity: Activity, adId: String, container: ViewGroup, listener: SplashAdListener) {
        // Load errors and show errors both reach the app as onAdLoadFail; loadAndShow displays the
        // splash in container once it has loaded.
        WindSplashAD(WindAdRequest(adId), object : WindAdListener {
            override fun onAdLoadSuccess(placementId: String) = listener.onAdLoadSuccess()
            override fun onAdLoadError(error: WindAdError, placementId: String) = listener.onAdLoadFail()
            override fun onAdShowError(error: WindAdError, placementId: String) = listener.onAdLoadFail()
            override fun onAdClicked(placementId: String) = listener.onAdClick()
            override fun onAdClosed(placementId: String) = listener.onAdClose()
        }).loadAndShow(container)
    }

    /** orderNo goes to the SDK as the user id of the reward, for the server-side verification. */
    fun loadRewardAd(activity: Activity, posId: String, orderNo: String?, listener: RewardAdListener) {
        val ad = WindRewardVideoAd(WindAdRequest(posId, orderNo))
        // The wrapper's lambda passes its argument on to the SDK's show, so the caller decides
        // when the video plays.
        val info = RewardAd(ad, SDK_TYPE, SDK_NAME) { ad.show(it) }
        // The listener is attached before loadAd is called, and every callback hands on the same
        // info instance.
        ad.listener = object : WindAdListener {
            override fun onAdLoadSuccess(placementId: String) = listener.onAdLoadSuccess(info)
            override fun onAdLoadError(error: WindAdError, placementId: String) = listener.onAdLoadFail()
            override fun onAdShow(placementId: String) = listener.onAdPlaySuccess(info)
            override fun onAdShowError(error: WindAdError, placementId: String) = listener.onAdPlayFail()
            override fun onAdClicked(placementId: String) = listener.onAdClick()
            override fun onAdRewarded(placementId: String) = listener.onAdReward()
            override fun onAdClosed(placementId: String) = listener.onAdClose()
        }
        ad.loadAd()
    }

    /** Loads an interstitial and shows it as soon as it is loaded. */
    fun loadInterstitialAd(activity: Activity, adId: String, listener: InterstitialAdListener?) {
        // Shows the interstitial right after the listener's onAdLoadSuccess has returned.
        loadInterstitial(adId, listener) { it.showAd(activity) }
    }

    /** Loads an interstitial only; the listener gets it through onAdLoadSuccess to show later. */
    fun getInterstitialAd(activity: Activity, adId: String, listener: InterstitialAdListener) {
        loadInterstitial(adId, listener) {}
    }

    /**
     * The listener may be null; every callback uses ?., so the ad still loads and onLoaded still
     * runs.
     */
    private fun loadInterstitial(adId: String, listener: InterstitialAdListener?, onLoaded: (InterstitialAd<WindInterstitialAd>) -> Unit) {
        val ad = WindInterstitialAd(WindAdRequest(adId))
        val info = InterstitialAd(ad) { ad.show(it) }
        ad.listener = object : WindAdListener {
            override fun onAdLoadSuccess(placementId: String) {
                listener?.onAdLoadSuccess(info)
                // onLoaded runs after the listener, so a listener that shows the ad itself does so
                // first.
                onLoaded(info)
            }
            override fun onAdLoadError(error: WindAdError, placementId: String) { listener?.onAdLoadFail() }
            override fun onAdShow(placementId: String) { listener?.onAdPlaySuccess() }
            override fun onAdShowError(error: WindAdError, placementId: String) { listener?.onAdPlayFail() }
            override fun onAdClicked(placementId: String) { listener?.onAdClick() }
            override fun onAdRewarded(placementId: String) { listener?.onAdReward() }
            override fun onAdClosed(placementId: String) { listener?.onAdClose() }
        }
        ad.loadAd()
    }

    /** Puts a banner into the container, replacing what it held; the SDK listener is optional. */
    fun loadBannerAd(activity: Activity, adId: String, container: ViewGroup, listener: WindAdListener? = null) {
        val banner = WindBannerView(activity)
        banner.listener = listener
        // The container is cleared before the banner is added, so repeated calls leave only one
        // banner.
        container.removeAllViews()
        container.addView(banner, -1, -1)
        banner.loadAd(WindAdRequest(adId))
    }
}
