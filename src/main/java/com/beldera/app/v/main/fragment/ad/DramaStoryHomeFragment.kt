/*
 * Hosts the story-home widget from NovSdk in this fragment's container and supplies it with custom
 * reward-ad unlocking plus Sigmob banner and middle-page ad providers. onViewCreated starts
 * Sigmob, listens for a rebuild event, builds the widget when DJXSdk is already running and
 * fetches novel info; onResume starts NovSdk when it is not yet running. When the widget asks for
 * a custom ad, users with movie_level 0 go through nonce, then order, then a Sigmob reward-ad load
 * guarded by a timeout timer; other users are unlocked at once. unlockCallback, orderSn, posId,
 * timer, isTimeOut and isRewardArrived are shared by the observers, the timer thread and the ad
 * listener, and each outcome reaches the widget through unlockCallback.
 */
package com.beldera.app.v.main.fragment.ad

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.nov.api.NovRewardAdResult
import com.bytedance.sdk.nov.api.NovSdk
import com.bytedance.sdk.nov.api.iface.INovBannerAdProvider
import com.bytedance.sdk.nov.api.iface.INovMiddlePageAdProvider
import com.bytedance.sdk.nov.api.iface.INovUnlockListener
import com.bytedance.sdk.nov.api.model.NovPage
import com.bytedance.sdk.nov.api.model.NovStory
import com.bytedance.sdk.nov.api.params.NovReaderConfig
import com.bytedance.sdk.nov.api.params.NovWidgetHomeParams
import com.bytedance.sdk.nov.api.widget.AbsNovPageView
import com.beldera.app.AppApplication
import com.beldera.app.R
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.ad.RewardAdListener
import com.beldera.app.ad.SigMobImpl
import com.beldera.app.ad.info.RewardAd
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.base.dialog.LoadingDialog
import com.beldera.app.data.mine.AddOrder
import com.beldera.app.data.mine.NovelInfo
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.v.main.view.NovBannerPageView
import com.beldera.app.v.main.view.NovBannerView
import com.beldera.app.v.mine.dialog.HintDialog
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.gyf.barlibrary.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Must be attached to a BaseActivity, because onCreateView casts the host activity to it and
 * throws ClassCastException otherwise.
 */
class DramaStoryHomeFragment : Fragment() {

    private var mActivity: BaseActivity<*>? = null

    private val mineViewModel by viewModels<MineViewModel>()

    private var novWidget: IDJXWidget? = null

    private val lockMap = linkedMapOf<String, Boolean>()

    var mLoadingDialog: LoadingDialog? = null

    /**
     * Held from onShowCustomAd until the ad flow answers. The timeout, order error, disabled-ad
     * branch, load and play failures and the reward each report through it, and a later unlock
     * request overwrites it.
     */
    var unlockCallback: INovUnlockListener.CustomAdCallback? = null

    private var novelInfo: NovelInfo? = null

    /**
     * Set from a successful order response; its order_no goes to the reward-ad load, the play
     * report and the lookup after the ad closes.
     */
    var orderSn: AddOrder? = null

    /**
     * Slot for the current reward load: the first sigmob_reward_ad_id entry of the order, replaced
     * by AppAdConfig.rewardAdIdSecond after that load fails.
     */
    var posId = ""

    /**
     * Replaced on every order, because a cancelled Timer accepts no new tasks; it is cancelled on
     * load success, on the second load failure and in onDestroy.
     */
    var timer = Timer()

    private var oaid: String? = null
    /**
     * Set by onAdReward and cleared by onAdClose, so the order lookup and its dialog run once for
     * a close that follows a reward.
     */
    private var isRewardArrived = false
    /**
     * Written on the timer thread and read by loadSigmobAD and its listener; once true, a retry
     * returns without loading and a late load success is not shown.
     */
    internal var isTimeOut = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        mActivity = requireActivity() as BaseActivity<*>
        // The layout must contain ivTop and fl_container, which onViewCreated and init look up.
        return inflater.inflate(R.layout.public_fragment_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivTop: View = view.findViewById(R.id.ivTop)
        ImmersionBar.setTitleBarMarginTop(requireActivity(), ivTop)
        // With no configuration info, Sigmob is started with an empty app id.
        SigMobImpl.initSdk(
            requireActivity(),
            AppAdConfig.configurationInfo?.adc_sigmob_app_id ?: ""
        )

        // Each post to this key rebuilds the widget while this fragment's lifecycle is active.
        LiveEventBus.get<Any>("MyStoryHomeFragment").observe(this) {
            init()
        }

        // If the SDK is not running yet, onResume's start callback or the novel-info observer
        // builds the widget instead.
        if (DJXSdk.isStartSuccess()) {
            init()
        }

        // Kept for the play report sent in onAdPlaySuccess.
        oaid = DeviceIdentifier.getOAID(requireActivity())
        initObserver()
        // The response lands in the getNovel observer, which stores novelInfo and rebuilds any
        // widget that already exists.
        mineViewModel.getNovel()
    }

    private fun init() {
        // Each call creates a new widget and replaces the previous child fragment, so repeated
        // calls from the bus, the SDK start and the observer leave only the latest; a null factory
        // leaves novWidget null and nothing attached.
        novWidget = NovSdk.factory()?.createStoryHome(
            NovWidgetHomeParams(
                NovReaderConfig().apply {
                    // 激励视频由宿主自行加载和播放
                    setRewardAdMode(NovReaderConfig.NovRewardAdMode.MODE_CUSTOM)
                    setUnlockListener(createUnlockListener())
                    // novelInfo is set by the getNovel observer; an init() that runs before that
                    // response registers neither the banner nor the middle-page provider, and the
                    // observer then builds the widget again.
                    if (AppAdConfig.isSigmobBannerAdEnable && novelInfo?.novel_status == 1) {
                        setBannerViewAdProvider(createBannerViewProvider())
                    }

                    if (novelInfo?.novel_status == 1)
                        setMiddlePageAdProvider(createMiddlePageAdProvider())
                }
            )
        )

        // The new child copies the current hint, since setUserVisibleHint only forwards changes to
        // a widget that already exists.
        novWidget?.fragment?.userVisibleHint = userVisibleHint
        novWidget?.let {
            childFragmentManager.beginTransaction().apply {
                // Attaches synchronously and does not throw when state is already saved, as init
                // can run from SDK callbacks and observers.
                replace(R.id.fl_container, it.fragment)
            }.commitNowAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // start() is only called while the SDK has not started yet; its completion builds the
        // widget through init().
        if (!NovSdk.isStartSuccess()) {
            NovSdk.start(object : NovSdk.StartListener {
                override fun onStartComplete(isSuccess: Boolean, message: String?, error: DJXError?) {
                    Log.d(
                        "mmm",
                        "doInitTask: $isSuccess, $message, $error"
                    )

                    // Called whether or not the start succeeded.
                    init()
                }
            })
        }
        // Lifecycle calls are forwarded to the widget's fragment by hand here, in onPause and in
        // onHiddenChanged.
        novWidget?.fragment?.onResume()
    }

    override fun onPause() {
        super.onPause()
        novWidget?.fragment?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending timeout so it cannot report to the callback after destruction.
        timer.cancel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        novWidget?.fragment?.onHiddenChanged(hidden)
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        novWidget?.fragment?.userVisibleHint = isVisibleToUser
    }

    private fun initObserver() {
        mineViewModel.nonce.observe(this) {
            // Chains the nonce response into an order request with its pre_order_no.
            mineViewModel.order(it.data?.pre_order_no)
        }
        mineViewModel.getNovel.observe(this) {
            novelInfo = it.data
            // The ad providers follow the novel info, so a widget built before it came is built
            // again.
            if (novWidget != null) init()
        }
        mineViewModel.order.observe(this) {
            it.parseData {
                onSuccess = { data ->
                    orderSn = data
                    if (AppAdConfig.isSigmobRewardAdEnable) {
                        // Throws if the order carries an empty sigmob_reward_ad_id list.
                        posId = data.sigmob_reward_ad_id[0]
                        // Cleared for this order before the load, which stops at once while it is
                        // still set; the timer task sets it back to true when the delay elapses.
                        isTimeOut = false
                        loadSigmobAD(false)
                        // A cancelled Timer cannot be reused, so a fresh one is made for each
                        // order.
                        timer.cancel()
                        timer = Timer()
                        // 超时后视为广告加载失败
                        timer.schedule(timerTask {
                            // Runs on the Timer's background thread, not the main thread.
                            isTimeOut = true
                            ToastUtils.showShort(
                                AppAdConfig.configurationInfo?.ad_lost_text ?: "广告无价值，请重试"
                            )
                            unlockCallback?.onRewardVerify(NovRewardAdResult(false))
                        }, (AppAdConfig.configurationInfo?.ad_time_long ?: 40) * 1000L)
                    } else {
                        ToastUtils.showShort("广告未开启")
                        unlockCallback?.onRewardVerify(NovRewardAdResult(false))
                    }
                }
                // A failed order closes the loading dialog and reports a failed reward so the
                // widget ends the unlock.
                onError = { _, msg ->
                    mLoadingDialog?.dismiss()
                    unlockCallback?.onRewardVerify(NovRewardAdResult(false))
                    ToastUtils.showShort(msg)
                }
            }
        }

        // Follows the lookup made after a rewarded ad closes; the dialog shows the returned ecpm
        // with a plus sign over the top activity.
        mineViewModel.getByOrderSn.observe(this) {
            val info = it.data
            HintDialog(ActivityUtils.getTopActivity()).setContent(
                "+${info?.ecpm}"
            ).apply { view.doClickDelay { dismiss() } }
                .show()
        }

        mineViewModel.source.observe(this) {}
    }

    /**
     * Full-width, 75 dp banner pinned to the bottom; the ad load is started on the view before it
     * is handed to the widget.
     */
    private fun createBannerViewProvider() = INovBannerAdProvider {
        val view = NovBannerView(ActivityUtils.getTopActivity())
        view.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            SizeUtils.dp2px(75f)
        ).apply {
            this.gravity = Gravity.BOTTOM
        }
        SigMobImpl.loadBannerAd(
            requireActivity(),
            AppAdConfig.bannerAdId,
            view,
            null
        )
        view
    }

    private fun createMiddlePageAdProvider() = object : INovMiddlePageAdProvider {
        override fun getView(): AbsNovPageView {
            val view = NovBannerPageView(ActivityUtils.getTopActivity())
            // Uses novel_reward_ad_id as the slot, or an empty id without novelInfo; getView()!!
            // throws if the page view has no view.
            SigMobImpl.loadBannerAd(requireActivity(), novelInfo?.novel_reward_ad_id ?: "", view.getView()!!, null)
            return view
        }

        // Interval handed to the widget: novel_num, or 0 when novelInfo is null.
        override fun getPageInterval() = novelInfo?.novel_num ?: 0

    }

    private fun createUnlockListener(): INovUnlockListener {
        return object : INovUnlockListener {
            override fun onUnlockStart(storyInfo: NovStory, pageInfo: NovPage) {
                LogUtils.d("onUnlockStart story=$storyInfo, page=$pageInfo")

                // A new dialog is made per unlock; the ad flow dismisses whichever one is current.
                mLoadingDialog = LoadingDialog(ActivityUtils.getTopActivity())
                mLoadingDialog?.show()
            }

            override fun onUnlockEnd(
                isSuccess: Boolean,
                status: INovUnlockListener.UnlockErrorStatus?,
                storyInfo: NovStory?,
                pageInfo: NovPage?
            ) {
                LogUtils.d(
                    "onUnlockEnd isSuccess=$isSuccess status=$status story=$storyInfo, page=$pageInfo"
                )
                if (isSuccess && pageInfo != null) {
                    lockMap[pageInfo.chapterId] = false
                }
            }

            override fun onShowCustomAd(callback: INovUnlockListener.CustomAdCallback) {
                unlockCallback = callback
                // movie_level 为 0 的用户需下单观看激励视频，其余用户直接解锁
                if (AppApplication.userData?.movie_level == 0)
                    // The loading dialog stays up while nonce, order and the ad load run; that
                    // flow dismisses it.
                    mineViewModel.nonce()
                else {
                    mLoadingDialog?.dismiss()
                    unlockCallback?.onRewardVerify(NovRewardAdResult(true))
                }
            }
        }
    }

    /**
     * isReserve is false for the first load from the order observer and true for the retry on the
     * second slot, so at most two loads run per order.
     */
    internal fun loadSigmobAD(isReserve: Boolean) {
        // After a timeout the timer has already reported failure, so a pending retry only closes
        // the dialog.
        if (isTimeOut) {
            mLoadingDialog?.dismiss()
            return
        }
        SigMobImpl.loadRewardAd(
            requireActivity(),
            posId,
            orderSn?.order_no,
            object : RewardAdListener {
                override fun <AD> onAdLoadSuccess(info: RewardAd<AD>) {
                    mLoadingDialog?.dismiss()

                    // The timeout is cancelled before showing, so it cannot fail an ad that is
                    // playing.
                    if (!isTimeOut) {
                        timer.cancel()
                        info.showAd(requireActivity())
                    }
                }

                override fun onAdLoadFail() {
                    mLoadingDialog?.dismiss()
                    if (isReserve) {
                        // The failure is reported here, so the timeout must not report it again.
                        timer.cancel()
                        ToastUtils.showShort("广告加载失败")
                        unlockCallback?.onRewardVerify(NovRewardAdResult(false))
                    } else {
                        // Example: a load on sigmob_reward_ad_id[0] fails, posId becomes
                        // rewardAdIdSecond and loadSigmobAD(true) runs; if that fails too, the
                        // branch above reports failure.
                        posId = AppAdConfig.rewardAdIdSecond
                        loadSigmobAD(true)
                    }
                }

                override fun onAdClick() {}

                override fun <AD> onAdPlaySuccess(info: RewardAd<AD>) {
                    mLoadingDialog?.dismiss()
                    // Reports which SDK played the ad for the current order along with the OAID;
                    // order_no!! throws when no order is held.
                    mineViewModel.source(
                        orderSn?.order_no!!,
                        info.sdkType,
                        info.sdkName,
                        oaid
                    )

                    unlockCallback?.onShow("")
                }

                override fun onAdPlayFail() {
                    mLoadingDialog?.dismiss()
                    // Playback failure ends the unlock as failed.
                    unlockCallback?.onRewardVerify(NovRewardAdResult(false))
                }

                override fun onAdClose() {
                    if (isRewardArrived) {
                        isRewardArrived = false
                        // Falls back to an empty order number when no order is held.
                        mineViewModel.getByOrderSn(orderSn?.order_no ?: "")
                    }
                }

                override fun onAdReward() {
                    // The unlock succeeds as soon as the reward fires, before the ad closes; the
                    // close then triggers the order lookup.
                    unlockCallback?.onRewardVerify(NovRewardAdResult(true))
                    isRewardArrived = true
                }
            }
        )
    }
}
