// Stand-in for the SigMob WindAd SDK (start, placement requests, errors, callbacks): no ad network
// is reached. An ad "plays" at once: a load succeeds for a non-empty placement id and fails for an
// empty one, and a show reports play start, reward (reward videos only) and close. Every callback
// arrives through the main looper.
package com.sigmob.windad

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object WindAds {
    /** The app id the SDK was last started with. */
    var appId: String? = null
        private set

    private val main = Handler(Looper.getMainLooper())

    fun start(appId: String) {
        this.appId = appId
    }

    /** Asks for the phone-state permission the SDK uses for its device info, when not yet granted. */
    fun requestPermission(activity: Activity) {
        val permission = Manifest.permission.READ_PHONE_STATE
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), 0x5160)
        }
    }

    internal fun post(block: () -> Unit) {
        main.post(block)
    }

    /** The plain view a splash or banner ad shows; a tap reports a click. */
    internal fun adView(context: Context, placementId: String, listener: WindAdListener?): View =
        TextView(context).apply {
            text = "广告"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            setOnClickListener { listener?.onAdClicked(placementId) }
        }
}

class WindAdRequest(val placementId: String, val userId: String? = null)

class WindAdError(val errorCode: Int, val message: String) {
    override fun toString() = "WindAdError($errorCode, $message)"

    companion object {
        val NO_PLACEMENT = WindAdError(600100, "placement id is empty")
        val NOT_READY = WindAdError(600101, "ad is not ready")
    }
}

interface WindAdListener {
    fun onAdLoadSuccess(placementId: String) {}
    fun onAdLoadError(error: WindAdError, placementId: String) {}
    fun onAdShow(placementId: String) {}
    fun onAdShowError(error: WindAdError, placementId: String) {}
    fun onAdClicked(placementId: String) {}
    fun onAdRewarded(placementId: String) {}
    fun onAdClosed(placementId: String) {}
}
