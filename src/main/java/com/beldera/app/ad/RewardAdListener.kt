/*
 * Callbacks for one reward video; load and play success both pass its RewardAd wrapper.
 */
package com.beldera.app.ad

import com.beldera.app.ad.info.RewardAd

interface RewardAdListener {
    fun <T> onAdLoadSuccess(info: RewardAd<T>)
    fun <AD> onAdPlaySuccess(info: RewardAd<AD>)
    fun onAdPlayFail()
    fun onAdLoadFail()
    fun onAdReward()
    fun onAdClick()
    fun onAdClose()
}
