/*
 * Full-screen splash-ad screen. loadData asks MineViewModel for the app config, and the observer
 * stores a successful result in AppAdConfig.configurationInfo or shows the error text. In both
 * cases it then loads a SigMob splash ad into splashContainer, using ids read from SPUtils.
 * Closing the ad or failing to load it both lead to jumpNextPage, which opens login when no token
 * is stored and otherwise calls requestTxUserSig(true).
 */
package com.beldera.app.v.splash.activity

import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.blankj.utilcode.util.SPUtils
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.ad.SigMobImpl
import com.beldera.app.ad.SplashAdListener
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.databinding.ActivityAdvertisingBinding
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.parseData
import com.beldera.app.utils.showToast
import com.beldera.app.v.login.activity.LoginAccountActivity
import com.gyf.barlibrary.ImmersionBar

class AdvertisingActivity : BaseActivity<ActivityAdvertisingBinding>() {

    private val mViewModel: MineViewModel by viewModels()

    override fun initViews() {
        ImmersionBar.with(this).reset().init() //重置所有子类设置
        val lp: WindowManager.LayoutParams = window.attributes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The cutout mode exists only from API 28, so older devices keep the default and
            // content stays out of the notch area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.attributes = lp
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Hides both status and navigation bars so the ad fills the whole screen.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun loadData() {
        super.loadData()
        mViewModel.getAppConfig()
    }

    override fun initObserve() {
        mViewModel.appConfigLiveData.observe(this) {
            it.parseData {
                success {
                    AppAdConfig.configurationInfo = it
                }
                error { _, errorMsg ->
                    showToast(errorMsg)
                }
            }
            // This sits outside parseData, so the ad loads whether the config request succeeded or
            // failed.
            loadSplashAd()
        }
    }

    private fun jumpNextPage() {
        val token = SPUtils.getInstance().getString("key_token")
        // SPUtils returns an empty string for a missing key, and TextUtils.isEmpty covers both
        // null and empty, so a never-saved token goes to login.
        if (TextUtils.isEmpty(token)) {
            startActivity(Intent(this, LoginAccountActivity::class.java))
            // Finishing removes this screen from the back stack, so Back cannot return to the ad.
            finish()
        } else {
            requestTxUserSig(true)
        }
    }

    private fun loadSplashAd() {
        val adSplashId = SPUtils.getInstance().getString("ad_splash_id")
        val appId = SPUtils.getInstance().getString("appid")
        // The SDK is initialized with the stored appid immediately before each load, because
        // loadSplashAd relies on it.
        SigMobImpl.initSdkNoRequestPermission(this, appId)
        SigMobImpl.loadSplashAd(this, adSplashId, dataBinding.splashContainer, object : SplashAdListener {
            // A click does not navigate; the flow only moves on through close or load failure.
            override fun onAdClick() {  }

            override fun onAdClose() {
                jumpNextPage()
            }

            // A successful load does not navigate; the user stays here until onAdClose fires.
            override fun onAdLoadSuccess() {
                //广告加载完毕
            }

            override fun onAdLoadFail() {
                jumpNextPage()
            }
        })
    }
}
