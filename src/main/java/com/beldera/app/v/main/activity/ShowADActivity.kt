/*
 * Runs one rewarded-ad flow from start to end: it fetches the app config, starts the ad SDK and
 * may preload an interstitial, requests a nonce, places an order with it, then loads and shows a
 * rewarded ad for that order. Each step is started from the LiveData observer of the step before,
 * and each error path ends the activity through adFinish. A Timer started once the order exists
 * limits how long the ad may take to load. The timer thread and the ad callbacks share isTimeOut
 * and timer. When the reward has arrived and the ad closes, the order is looked up, its ecpm is
 * shown in a dialog and then returned to the caller in the result intent.
 */
package com.beldera.app.v.main.activity

import android.content.Intent
import androidx.activity.viewModels
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.ad.RewardAdListener
import com.beldera.app.ad.SigMobImpl
import com.beldera.app.ad.impl.InterstitialAdListenerImpl
import com.beldera.app.ad.info.InterstitialAd
import com.beldera.app.ad.info.RewardAd
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.data.mine.AddOrder
import com.beldera.app.databinding.ActivityDramaDetailBinding
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.v.mine.dialog.HintDialog
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.luck.picture.lib.utils.ToastUtils
import java.util.Timer
import java.util.TimerTask

class ShowADActivity : BaseActivity<ActivityDramaDetailBinding>() {

    private val mineViewModel by viewModels<MineViewModel>()
    var posId = ""
    var signType = ""
    var taskId = ""
    var timer = Timer()
    var isTimeOut = false
    private var ecpm = ""
    var mInterstitialAd: InterstitialAd<*>? = null

    var orderSn: AddOrder? = null

    private var oaid: String? = null
    private var isRewardArrived = false
    /**
     * A missing sign_type extra becomes the text "null", which matches no branch of the nonce
     * observer. taskId is read only for type "2", the only type that sends it with the order.
     */
    override fun initExtras() {
        super.initExtras()
        signType = intent.getStringExtra("sign_type").toString()
        if (signType == "2") {
            taskId = intent.getStringExtra("task_id").toString()
        }
    }

    override fun initViews() {
        super.initViews()
        // This starts the chain, and its result arrives in appConfigLiveData. The OAID is kept for
        // the source report sent once the ad plays.
        mineViewModel.getAppConfig()
        oaid = DeviceIdentifier.getOAID(this)
    }

    override fun initObserve() {
        super.initObserve()

        mineViewModel.appConfigLiveData.observe(this) {
            it.parseData {
                // The config is stored in AppAdConfig before anything reads ad ids, flags or the
                // timeout from it. The nonce is requested only after the SDK has been started.
                success { config ->
                    AppAdConfig.configurationInfo = config
                    //激活sigmob sdk
                    SigMobImpl.initSdk(this@ShowADActivity, config.adc_sigmob_app_id)

                    //插屏广告
                    if (AppAdConfig.isOpenInterstitialAdEnable) {
                        SigMobImpl.getInterstitialAd(
                            this@ShowADActivity, AppAdConfig.interstitialAdId,
                            object : InterstitialAdListenerImpl() {
                                override fun <AD> onAdLoadSuccess(interstitialAd: InterstitialAd<AD>) {
                                    // This interstitial is held and shown only after the reward
                                    // dialog appears.
                                    mInterstitialAd = interstitialAd
                                }
                            })
                    }
                    mineViewModel.nonce()
                }
                error { _, errorMsg ->
                    ToastUtils.showToast(this@ShowADActivity, errorMsg)
                    adFinish()
                }
            }
        }

        mineViewModel.nonce.observe(this) {
            it.parseData {
                // Types "1" and "3" place the same order. Any other type places no order, so no ad
                // is loaded.
                success { data ->
                    when (signType) {
                        "1" -> {
                            mineViewModel.order(data.pre_order_no, signType)
                        }

                        "2" -> {
                            mineViewModel.order(data.pre_order_no, signType, taskId)
                        }

                        "3" -> {
                            mineViewModel.order(data.pre_order_no, signType)
                        }
                    }
                }
                error { _, s ->
                    ToastUtils.showToast(this@ShowADActivity, s)
                    adFinish()
                }
            }
        }


        mineViewModel.order.observe(this) {
            it.parseData {
                success { data ->
                    orderSn = data
                    // The order supplies the ad position. Type "3" replaces it with the fixed
                    // rewardAdIdCenter.
                    posId = data.sigmob_reward_ad_id[0]

                    if (signType == "3") {
                        posId = AppAdConfig.rewardAdIdCenter
                    }

                    // The load starts before the timer is scheduled. A cancelled Timer cannot be
                    // reused, so a new one replaces it. The delay comes from ad_time_long, for
                    // example 40 gives 40000 ms, and 40 seconds are used when the config is
                    // missing.
                    loadSigmobAD(false)
                    timer.cancel()
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // Runs on the Timer thread, so the flow is ended on the main thread.
                            isTimeOut = true
                            runOnUiThread {
                                ToastUtils.showToast(
                                    this@ShowADActivity,
                                    AppAdConfig.configurationInfo?.ad_lost_text ?: "广告无价值，请重试"
                                )
                                adFinish()
                            }
                        }
                    }, (AppAdConfig.configurationInfo?.ad_time_long ?: 40) * 1000L)
                    // This clears a timeout flag left by an earlier run so that a later load can
                    // still show its ad.
                    isTimeOut = false
                }
                error { _, errorMsg ->
                    ToastUtils.showToast(this@ShowADActivity, errorMsg)
                    adFinish()
                }
            }
        }

        mineViewModel.getByOrderSn.observe(this) {
            // With no data the ecpm is "0". It is kept as text for the result intent, and tapping
            // the dialog closes it and ends the flow.
            ecpm = (it.data?.ecpm ?: 0).toString()
            HintDialog(this)
                .setContent("+${it.data?.ecpm ?: 0}")
                .let { dialog ->
                    dialog.view.doClickDelay {
                        dialog.dismiss()
                        adFinish()
                    }
                    dialog.show()
                }
            if (AppAdConfig.isOpenInterstitialAdEnable) {
                mInterstitialAd?.showAd(this@ShowADActivity)
            }
        }

        // The result of the source report is observed but not used.
        mineViewModel.source.observe(this) { }
    }

    fun adFinish() {
        // Every way out of the flow stops the timeout, so it cannot end the flow a second time.
        timer.cancel()
        // The caller receives the ecpm string as the "ecpm" extra.
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        intent.putExtra("ecpm", ecpm)
        setResult(0x01, intent)
        finish()
    }

    /**
     * isReserve marks the second attempt. A first load failure retries once with rewardAdIdSecond,
     * and a second failure shows a toast and ends the flow.
     */
    fun loadSigmobAD(isReserve: Boolean) {
        SigMobImpl.loadRewardAd(
            this@ShowADActivity,
            posId,
            orderSn?.order_no,
            object : RewardAdListener {
                override fun onAdClose() {
                    // If the ad closes without a reward, the flow ends. With a reward, the flag is
                    // cleared and the order is queried, which leads to the getByOrderSn observer.
                    if (isRewardArrived) {
                        isRewardArrived = false
                        mineViewModel.getByOrderSn(orderSn?.order_no ?: "")
                    } else {
                        adFinish()
                    }
                }

                override fun onAdReward() {
                    isRewardArrived = true
                }

                override fun onAdClick() {
                }

                override fun <T> onAdLoadSuccess(info: RewardAd<T>) {
                    dismissLoadingDialog()
                    // An ad that loads after the timeout has fired is not shown. Otherwise the
                    // timer is cancelled so that it cannot end the flow while the ad plays.
                    if (!isTimeOut) {
                        timer.cancel()
                        info.showAd(this@ShowADActivity)
                    }
                }

                override fun <AD> onAdPlaySuccess(info: RewardAd<AD>) {
                    // The play is reported with the order number, the SDK type and name, and the
                    // OAID.
                    mineViewModel.source(orderSn?.order_no, info.sdkType,info.sdkName,oaid)
                }

                override fun onAdPlayFail() {
                    adFinish()
                }

                override fun onAdLoadFail() {
                    if (isReserve) {
                        ToastUtils.showToast(this@ShowADActivity, "广告加载失败")
                        adFinish()
                    } else {
                        posId = AppAdConfig.rewardAdIdSecond
                        loadSigmobAD(true)
                    }
                }
            })
    }


}
