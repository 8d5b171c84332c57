// Stand-in for the SigMob WindAd SDK's ad formats (reward video, interstitial, splash, banner);
// see WindAds.kt for how an ad "plays".
package com.sigmob.windad

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/** A full-screen ad: load, then show once. */
abstract class WindAd(val request: WindAdRequest) {
    var listener: WindAdListener? = null
    var isReady = false
        private set
    private val placementId get() = request.placementId

    fun loadAd() = WindAds.post {
        if (placementId.isEmpty()) {
            listener?.onAdLoadError(WindAdError.NO_PLACEMENT, placementId)
        } else {
            isReady = true
            listener?.onAdLoadSuccess(placementId)
            onLoaded()
        }
    }

    protected open fun onLoaded() {}

    protected fun play(activity: Activity?, rewarded: Boolean, onScreen: () -> Unit = {}, offScreen: () -> Unit = {}) =
        WindAds.post {
            if (!isReady || activity?.isFinishing == true) {
                listener?.onAdShowError(WindAdError.NOT_READY, placementId)
                return@post
            }
            isReady = false
            onScreen()
            listener?.onAdShow(placementId)
            if (rewarded) listener?.onAdRewarded(placementId)
            // The ad leaves the screen, and onAdClosed follows, in the same main-thread step as
            // onAdShow, so no time passes on screen; in the SigMob SDK the ad stays shown until
            // the user closes it.
            offScreen()
            listener?.onAdClosed(placementId)
        }
}

class WindRewardVideoAd(request: WindAdRequest) : WindAd(request) {
    fun show(activity: Activity) = play(activity, rewarded = true)
}

class WindInterstitialAd(request: WindAdRequest) : WindAd(request) {
    fun show(activity: Activity) = play(activity, rewarded = false)
}

/** Loads, then shows itself inside the container and closes. */
class WindSplashAD(request: WindAdRequest, listener: WindAdListener) : WindAd(request) {
    private var container: ViewGroup? = null

    init {
        this.listener = listener
    }

    fun loadAndShow(container: ViewGroup) {
        this.container = container
        loadAd()
    }

    override fun onLoaded() {
        val container = container ?: return
        val view = WindAds.adView(container.context, request.placementId, listener)
        play(null, rewarded = false, onScreen = { container.addView(view, -1, -1) }, offScreen = { container.removeView(view) })
    }
}

/** A banner: shows the ad inside itself once loaded; hidden when the load fails. */
class WindBannerView(context: Context) : FrameLayout(context) {
    var listener: WindAdListener? = null

    fun loadAd(request: WindAdRequest) = WindAds.post {
        val placementId = request.placementId
        removeAllViews()
        if (placementId.isEmpty()) {
            visibility = GONE
            listener?.onAdLoadError(WindAdError.NO_PLACEMENT, placementId)
        } else {
            addView(WindAds.adView(context, placementId, listener), -1, -1)
            visibility = VISIBLE
            listener?.onAdLoadSuccess(placementId)
            listener?.onAdShow(placementId)
        }
    }
}
