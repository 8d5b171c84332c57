/*
 * The SDK calls onUnlock with a callback that should get one answer. Users with a non-zero
 * movie_level get it at once; the rest go through UnlockDialog, whose accept path leads into
 * loadRewardAd and whose refuse path answers false. In loadRewardAd several ad events may report,
 * and a local flag lets only the first answer reach the callback.
 */
package com.beldera.app.csj

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.djx.IDJXUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.beldera.app.AppApplication
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.ad.RewardAdListener
import com.beldera.app.ad.SigMobImpl
import com.beldera.app.ad.info.RewardAd
import com.beldera.app.v.main.dialog.UnlockDialog

/**
 * Unlocks [lockSet] episodes from the locked one. As for stories, movie_level 0 users watch a reward
 * ad (asked through UnlockDialog), as do users whose profile is not loaded; other users unlock at once.
 */
class DefaultDramaUnlockListener(private val activity: Activity?, private val lockSet: Int) : IDJXUnlockListener {

    override fun onUnlock(drama: DJXDrama, episode: Int, callback: IDJXUnlockListener.UnlockCallback) {
        if ((AppApplication.userData?.movie_level ?: 0) != 0) return callback.onResult(true, lockSet)
        // Without an activity no dialog or ad can be shown, so the unlock is refused with 0
        // episodes.
        val host = activity ?: return callback.onResult(false, 0)
        UnlockDialog(host, "$lockSet")
            .setListener({ loadRewardAd(host, callback) }, { callback.onResult(false, 0) })
            .show()
    }

    private fun loadRewardAd(activity: Activity, callback: IDJXUnlockListener.UnlockCallback) {
        // Guards the callback: a rewarded view usually fires onAdReward and later onAdClose, so
        // with lockSet 5 the SDK gets (true, 5) and the close's (false, 0) is dropped.
        var done = false
        val finish = { ok: Boolean ->
            if (!done) callback.onResult(ok, if (ok) lockSet else 0)
            done = true
        }
        // With reward ads switched off in AppAdConfig the unlock fails at once and no ad request
        // is made.
        if (!AppAdConfig.isSigmobRewardAdEnable) {
            ToastUtils.showShort("广告未开启")
            return finish(false)
        }
        SigMobImpl.loadRewardAd(activity, AppAdConfig.rewardAdIdCenter, null, object : RewardAdListener {
            // The ad is shown on the same activity as soon as it loads, with no further prompt.
            override fun <T> onAdLoadSuccess(info: RewardAd<T>) = info.showAd(activity)
            override fun <AD> onAdPlaySuccess(info: RewardAd<AD>) {}
            override fun onAdPlayFail() = finish(false)
            override fun onAdLoadFail() {
                ToastUtils.showShort("广告加载失败")
                finish(false)
            }
            override fun onAdReward() = finish(true)
            override fun onAdClick() {}
            override fun onAdClose() = finish(false)
        })
    }
}
