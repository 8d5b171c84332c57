// Stand-in for the novel/story SDK's host hooks: banner and middle-page ad providers, unlock listener,
// locker interceptor.
package com.bytedance.sdk.nov.api.iface

import android.view.View
import com.bytedance.sdk.nov.api.NovRewardAdResult
import com.bytedance.sdk.nov.api.model.NovPage
import com.bytedance.sdk.nov.api.model.NovStory
import com.bytedance.sdk.nov.api.widget.AbsNovPageView

/** The view shown at the bottom of the reader. */
fun interface INovBannerAdProvider {
    fun createBannerView(): View
}

/** A page shown after every getPageInterval() page turns (0 = never). */
interface INovMiddlePageAdProvider {
    fun getView(): AbsNovPageView
    fun getPageInterval(): Int
}

interface INovUnlockListener {
    fun onUnlockStart(storyInfo: NovStory, pageInfo: NovPage)
    fun onUnlockEnd(isSuccess: Boolean, status: UnlockErrorStatus?, storyInfo: NovStory?, pageInfo: NovPage?)
    /** MODE_CUSTOM: the host plays its ad and reports through [callback]. */
    fun onShowCustomAd(callback: CustomAdCallback)

    interface CustomAdCallback {
        fun onRewardVerify(result: NovRewardAdResult)
        fun onShow(message: String)
    }

    enum class UnlockErrorStatus { REWARD_NOT_VERIFIED }
}

/** true = put a locker on this page. */
fun interface INovLockerInterceptor {
    fun onInterceptPage(page: NovPage): Boolean
}
