/*
 * Runs the app's main screen: a pager of seven fragments that changes only through bottom-bar
 * taps, plus startup work driven by responses from two view models. loadData builds the pages and
 * requests the app configuration. The config response stores the config in AppAdConfig, starts
 * YiDunUtils and SigMobImpl, saves ad ids to shared preferences, may show an update dialog and
 * loads a banner. Each onResume refetches user info; that response goes to the MineFragment page
 * and may open an invite-binding dialog whose confirm calls bindAgent. isLoadAd blocks overlapping
 * interstitial loads and is cleared by the ad callbacks.
 */
package com.beldera.app.v.main.activity

import android.text.TextUtils
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.beldera.app.AppApplication
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.ad.InterstitialAdListener
import com.beldera.app.ad.SigMobImpl
import com.beldera.app.ad.info.InterstitialAd
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.data.mine.ConfigurationInfo
import com.beldera.app.data.user.UserData
import com.beldera.app.databinding.ActivityMainBinding
import com.beldera.app.enums.MainBottomType
import com.beldera.app.m_vm.login.LoginViewModel
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.BaseResp
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.utils.YiDunUtils
import com.beldera.app.v.main.adapter.HomeViewPagerAdapter
import com.beldera.app.v.main.dialog.BindInviteDialog
import com.beldera.app.v.main.fragment.HomeFragment
import com.beldera.app.v.main.fragment.MineFragment
import com.beldera.app.v.main.fragment.WebFragment
import com.beldera.app.v.main.fragment.ad.DramaStoryHomeFragment
import com.beldera.app.v.main.fragment.ad.KsDramaHomeFragment
import com.beldera.app.v.main.fragment.ad.KsVideoFragment
import com.beldera.app.v.main.fragment.ad.DramaDrawFragment
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * The activity is its own InterstitialAdListener, so the fail and close callbacks below can clear
 * isLoadAd.
 */
class MainActivity : BaseActivity<ActivityMainBinding>(2), InterstitialAdListener {

    private val loginViewModel: LoginViewModel by viewModels()
    private val mineViewModel: MineViewModel by viewModels()
    private var adapter: HomeViewPagerAdapter? = null
    private val fragments: ArrayList<Fragment> = ArrayList<Fragment>()
    /**
     * Time in ms of the last back press that showed the exit toast. Starting at 0 means the first
     * press always shows the toast.
     */
    private var exitTime = 0L //退出处理
    private var bindInviteDialog: BindInviteDialog? = null
    /**
     * Set once the invite dialog has been shown, so later onResume refreshes in this activity
     * instance do not open it again.
     */
    private var isBindShow = false
    /**
     * True from a load request until the ad fails or closes. While it is true, loadInterstitialAd
     * returns at once.
     */
    private var isLoadAd = false

    override fun initViews() {
        super.initViews()
        // Finishes every other open activity, so this screen is left as the only one in the app.
        ActivityUtils.finishOtherActivities(MainActivity::class.java)
    }

    override fun initObserve() {
        super.initObserve()
        loginViewModel.getMyUserInfoData.observe(this) {
            doGetMyUserInfoData(it)
        }
        mineViewModel.appConfigLiveData.observe(this) {
            doGetAppVersionData(it)
        }

        // Both a success and an empty body count as a successful binding. On error the dialog
        // stays open and only the server message is shown.
        loginViewModel.bindAgentData.observe(this) {
            dismissLoadingDialog()
            it.parseData {
                success {
                    ToastUtils.showShort("绑定成功")
                    bindInviteDialog?.dismiss()
                }
                empty {
                    ToastUtils.showShort("绑定成功")
                    bindInviteDialog?.dismiss()
                }
                error { code, message ->
                    ToastUtils.showShort(message)
                }
            }
        }
    }

    override fun initListener() {
        super.initListener()
        dataBinding.llPalyetGromore.doClickDelay {
            showBottomTab(MainBottomType.PLAYLET_GROMORE)
        }
        dataBinding.llVideoGromore.doClickDelay {
            showBottomTab(MainBottomType.VIDEO_GROMORE)
        }
        dataBinding.llPalyetKs.doClickDelay {
            showBottomTab(MainBottomType.PLAYLET_KS)
        }
        dataBinding.llVideoKs.doClickDelay {
            showBottomTab(MainBottomType.VIDEO_KS)
        }
        dataBinding.llConsult.doClickDelay {
            showBottomTab(MainBottomType.CONSULT)
        }
        dataBinding.llMoney.doClickDelay {
            showBottomTab(MainBottomType.MONEY)
            // The interstitial loads only when the config flag for this tab is on. The tab switch
            // happens either way.
            if (AppAdConfig.isTaskInterstitialAdEnable) {
                loadInterstitialAd()
            }
        }
        dataBinding.llMy.doClickDelay {
            showBottomTab(MainBottomType.MY)
            if (AppAdConfig.isMineInterstitialAdEnable) {
                loadInterstitialAd()
            }
        }
    }

    override fun loadData() {
        super.loadData()
        // Both the config handler and the user-info handler dismiss this dialog, so whichever
        // response arrives first closes it.
        showLoadingDialog()
        addFragment()
        mineViewModel.getAppConfig()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one, so the user data and the MineFragment
        // page are refreshed each time this screen comes back.
        loginViewModel.getMyUserInfo()
    }

    private fun addFragment() {
        // The order of these seven pages must match the MainBottomType indexes used in
        // showBottomTab and the fragments[MainBottomType.MY] lookup.
        fragments.add(HomeFragment())
        fragments.add(KsVideoFragment())
        fragments.add(KsDramaHomeFragment())
        fragments.add(DramaDrawFragment())
        fragments.add(DramaStoryHomeFragment())
        fragments.add(WebFragment(2))
        fragments.add(MineFragment())
        adapter = HomeViewPagerAdapter(this, fragments)
        dataBinding.viewPage.adapter = adapter
        // Swiping is off, so pages change only through showBottomTab, and the highlighted tab
        // always matches the page.
        dataBinding.viewPage.isUserInputEnabled = false
        // A limit of 6 keeps all seven pages alive around the current one, so switching tabs does
        // not recreate them.
        dataBinding.viewPage.offscreenPageLimit = 6
        showBottomTab(MainBottomType.PLAYLET_GROMORE)
    }

    /**
     * 版本更新请求数据
     */
    private fun doGetAppVersionData(resp: BaseResp<ConfigurationInfo>) {
        resp.parseData {
            // The config is applied only on success. On error only the loading dialog closes, and
            // AppAdConfig.configurationInfo stays unchanged.
            onSuccess = {
                dismissLoadingDialog()
                AppAdConfig.configurationInfo = it
                // The story page may have built its reader before the config came; it builds it again
                // so the banner follows the config.
                LiveEventBus.get<Any>("MyStoryHomeFragment").post(true)
                if (it.yidun_status == 1) {
                    //初始化弈盾
                    YiDunUtils.YiDunInit(this@MainActivity, it.productId)
                }
                //SigMob
                SigMobImpl.initSdk(this@MainActivity, it.adc_sigmob_app_id)
                //广告Id
                SPUtils.getInstance().put(
                    "ad_splash_id",
                    if (AppAdConfig.isSigmobSplashAdEnable) it.adc_sigmob_splash_ad_id else ""
                )
                SPUtils.getInstance().put("appid", it.adc_sigmob_app_id)
                if (!TextUtils.isEmpty(it.upload_apk) && !TextUtils.isEmpty(it.app_version)) {
                    // The update dialog opens only when both upload_apk and app_version are
                    // non-empty. The banner load below runs either way.
                    showUpdateDialog(it)
                }
                SigMobImpl.loadBannerAd(this@MainActivity, AppAdConfig.bannerAdId, dataBinding.flContainer, null)

            }
            // A failed config request is silent apart from closing the dialog. No retry is made
            // here.
            onError = { _, _ ->
                dismissLoadingDialog()
            }
        }
    }


    /**
     * 获取用户信息
     */
    private fun doGetMyUserInfoData(resp: BaseResp<UserData>) {
        // The dialog is closed before parsing, so it also closes when the response is an error.
        dismissLoadingDialog()
        resp.parseData {
            // The cast relies on index MY of fragments being the MineFragment added last in
            // addFragment; reordering that list breaks this cast.
            success {
                // 把数据交给我的界面处理
                (fragments[MainBottomType.MY] as MineFragment).doGetMyUserInfoData(resp)
                // The user is kept in AppApplication.userData, and the uid is saved under
                // key_userId for other code to read.
                AppApplication.userData = it
                SPUtils.getInstance().put("key_userId", it.uid)
                // The dialog opens only when bindType is not 1 and bindStatus is 0. For example,
                // bindType 3 with status 0 builds it with false as the second argument, and
                // bindType 2 with status 0 passes true.
                if (!isBindShow && it.bindType != 1L && it.bindStatus == 0L) {
                    isBindShow = true
                    bindInviteDialog =
                        BindInviteDialog(this@MainActivity, it.bindType != 3L).setOnConfirmClickListener {
                            //加入代理
                            showLoadingDialog()
                            // The value the dialog hands back is sent to bindAgent. Its result
                            // arrives through bindAgentData, which initObserve observes.
                            loginViewModel.bindAgent(it)
                        }
                    bindInviteDialog?.show()
                }
            }
            // Errors are ignored, so MineFragment gets no user data when the request fails.
            error { _, _ ->
            }
        }
    }


    // 双击返回键退出应用
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Example: a first press at t=10000 shows the toast and stores 10000. A press at 11500 is
        // within 2000 ms and falls through to the default back handling. A press at 12500 shows
        // the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                exitTime = System.currentTimeMillis()
            } else {
                return super.onKeyDown(keyCode, event)
            }
            // Returning false without calling super keeps the activity open after the toast.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun <AD> onAdLoadSuccess(interstitialAd: InterstitialAd<AD>) {
    }

    override fun onAdPlaySuccess() {
    }

    /**
     * A load failure, a play failure or a close each clear isLoadAd, so a later tab tap can load
     * an ad again. A load or play success leaves it set.
     */
    override fun onAdLoadFail() {
        isLoadAd = false
    }

    override fun onAdPlayFail() {
        isLoadAd = false
    }

    override fun onAdReward() {
    }

    override fun onAdClick() {
    }

    override fun onAdClose() {
        isLoadAd = false
    }

    fun loadInterstitialAd() {
        if (isLoadAd) {
            return
        }
        // Both the money tab and the my tab use the same AppAdConfig.interstitialAdId.
        SigMobImpl.loadInterstitialAd(this, AppAdConfig.interstitialAdId, this)
        isLoadAd = true
    }

    /**
     * Each icon and label pair is selected only when its type matches, so one tab is highlighted.
     * type is also used directly as the pager index, with smooth scrolling off.
     */
    fun showBottomTab(@MainBottomType type: Int) {
        dataBinding.ivPalyetGromore.isSelected = type == MainBottomType.PLAYLET_GROMORE
        dataBinding.tvPalyetGromore.isSelected = type == MainBottomType.PLAYLET_GROMORE

        dataBinding.ivVideoGromore.isSelected = type == MainBottomType.VIDEO_GROMORE
        dataBinding.tvVideoGromore.isSelected = type == MainBottomType.VIDEO_GROMORE

        dataBinding.ivPalyetKs.isSelected = type == MainBottomType.PLAYLET_KS
        dataBinding.tvPalyetKs.isSelected = type == MainBottomType.PLAYLET_KS

        dataBinding.ivVideoKs.isSelected = type == MainBottomType.VIDEO_KS
        dataBinding.tvVideoKs.isSelected = type == MainBottomType.VIDEO_KS

        dataBinding.ivConsult.isSelected = type == MainBottomType.CONSULT
        dataBinding.tvConsult.isSelected = type == MainBottomType.CONSULT

        dataBinding.ivMoney.isSelected = type == MainBottomType.MONEY
        dataBinding.tvMoney.isSelected = type == MainBottomType.MONEY

        dataBinding.ivMy.isSelected = type == MainBottomType.MY
        dataBinding.tvMy.isSelected = type == MainBottomType.MY
        dataBinding.viewPage.setCurrentItem(type, false)
    }


}
