/*
 * Shows one reward video ad and, when a reward is asked for, links it to a server order and shows
 * what was earned. loadData fetches the app config, and its observer sets up the ad SDK. With
 * needReward "1", a nonce request and then an order request run before the ad loads. Otherwise the
 * ad loads at once. The ad callbacks report exposure, record whether the reward arrived, and on
 * close either look up the order result or end the screen.
 */
package com.beldera.app.v.main.activity

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import com.blankj.utilcode.util.LogUtils
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.ad.RewardAdListener
import com.beldera.app.ad.SigMobImpl
import com.beldera.app.ad.info.RewardAd
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.data.mine.AddOrder
import com.beldera.app.databinding.ActivityDramaDetailBinding
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.utils.showToast
import com.beldera.app.v.mine.dialog.HintDialog
import com.github.gzuliyujiang.oaid.DeviceIdentifier

class ShowSignAdActivity : BaseActivity<ActivityDramaDetailBinding>() {

    //广告源id
    private var posId: String = ""
    private val mineViewModel: MineViewModel by viewModels()
    /**
     * Set only by the order observer. It stays null when needReward is not "1", so the ad and
     * exposure calls then get a null order number.
     */
    var orderSn: AddOrder? = null
    private var oaid: String? = null
    /**
     * Becomes true only in onAdReward. onAdClose reads it to choose between the order lookup and
     * finishing, and adFinish returns it to the caller.
     */
    private var isRewardArrived = false

    var needReward = ""//是否需要获取奖励 0 不需要 1 需要

    override fun initExtras() {
        super.initExtras()
        posId = intent.getStringExtra(INTENT_KEY_POS_ID) ?: ""
        // A missing extra falls back to "0", so the screen runs without a reward unless the caller
        // passes exactly "1".
        needReward = intent.getStringExtra(INTENT_KEY_NEED_REWARD) ?: "0"
        oaid = DeviceIdentifier.getOAID(this)
    }

    override fun initObserve() {
        super.initObserve()
        // Entry point of the chain started by loadData. The global ad config must be stored and
        // the SDK set up with its app id before any ad loads.
        mineViewModel.appConfigLiveData.observe(this) {
            it.parseData {
                success { data ->
                    AppAdConfig.configurationInfo = data
                    SigMobImpl.initSdk(this@ShowSignAdActivity, data.adc_sigmob_app_id)
                    if (needReward == "1") {
                        mineViewModel.nonce()
                    } else {
                        loadRewardAD()
                    }
                }
                error { _, msg ->
                    showToast(this@ShowSignAdActivity, msg)
                    adFinish()
                }
            }
        }
        mineViewModel.nonce.observe(this) {
            it.parseData {
                success {
                    // The nonce's pre_order_no is turned into an order; its success starts the ad,
                    // so the ad never loads without an order in reward mode.
                    mineViewModel.order(it.pre_order_no, "1")
                }
                error { _, msg ->
                    showToast(this@ShowSignAdActivity, msg)
                    adFinish()
                }
            }
        }
        mineViewModel.order.observe(this) {
            it.parseData {
                success {
                    orderSn = it
                    loadRewardAD()
                }
                error { _, msg ->
                    showToast(this@ShowSignAdActivity, msg)
                    adFinish()
                }
            }
        }
        // Runs after a rewarded close. A null data shows "+0", and the dialog ends the screen only
        // once it is clicked.
        mineViewModel.getByOrderSn.observe(this) {
            HintDialog(this).setContent("+${it.data?.ecpm ?: 0}").let { hint ->
                hint.view.doClickDelay {
                    hint.dismiss()
                    adFinish()
                }
                hint.show()
            }
        }
    }

    /**
     * Every failure and every ad close goes through here. It hands back RESULT_CODE with the
     * reward flag, then closes the screen.
     */
    fun adFinish() {
        val intent = Intent()
        intent.setClass(this@ShowSignAdActivity, MainActivity::class.java)
        intent.putExtra("isRewardArrived", isRewardArrived)
        setResult(RESULT_CODE, intent)
        finish()
    }

    /**
     * Starts the load and sets the listener. A failed load or play ends the screen, and a
     * successful load is shown right away.
     */
    fun loadRewardAD() {
        LogUtils.e("loadSigmobAD")
        SigMobImpl.loadRewardAd(
            this@ShowSignAdActivity,
            posId,
            orderSn?.order_no,
            object : RewardAdListener {
                override fun <AD> onAdLoadSuccess(info: RewardAd<AD>) {
                    info.showAd(this@ShowSignAdActivity)
                }

                override fun onAdLoadFail() {
                    adFinish()
                }

                override fun <AD> onAdPlaySuccess(info: RewardAd<AD>) {
                    //通知服务端广告曝光了
                    if (needReward == "1") {
                        // The exposure report is sent only in reward mode, with the order number
                        // and the SDK details the ad reports.
                        mineViewModel.source(orderSn?.order_no, info.sdkType, info.sdkName, oaid)
                    }
                }

                override fun onAdPlayFail() {
                    adFinish()
                }

                override fun onAdReward() {
                    isRewardArrived = true
                }

                override fun onAdClick() {}

                // Example: needReward "1" with the reward earned calls getByOrderSn, whose
                // observer shows the dialog. A skipped ad or needReward "0" finishes at once.
                override fun onAdClose() {
                    if (needReward == "1" && isRewardArrived) {
                        mineViewModel.getByOrderSn(orderSn?.order_no ?: "")
                    } else {
                        adFinish()
                    }
                }
            })
    }

    override fun loadData() {
        showLoadingDialog()
        mineViewModel.getAppConfig()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, adId: String, needReward: String) {
            context.startActivity(
                Intent(
                    context,
                    ShowSignAdActivity::class.java
                ).putExtra(INTENT_KEY_POS_ID, adId).putExtra(INTENT_KEY_NEED_REWARD, needReward)
            )
        }

        const val INTENT_KEY_POS_ID = "posId"
        const val INTENT_KEY_NEED_REWARD = "needReward"
        const val RESULT_CODE = 1002
    }

}
