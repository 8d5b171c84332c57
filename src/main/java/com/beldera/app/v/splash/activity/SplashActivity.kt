/*
 * Entry screen that gates startup on privacy consent. If the saved "key_agree_service_data" flag
 * is false, it shows PrivacyPolicyDialog and continues only when the listener reports true;
 * otherwise it continues at once. launch initializes ShareTrace and DeviceIdentifier, then hands
 * off to AdvertisingActivity.
 */
package com.beldera.app.v.splash.activity

import android.content.Intent
import cn.net.shoot.sharetracesdk.ShareTrace
import com.blankj.utilcode.util.SPUtils
import com.beldera.app.AppApplication
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.databinding.ActivitySplashBinding
import com.beldera.app.v.splash.dialog.PrivacyPolicyDialog
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.gyf.barlibrary.ImmersionBar

class SplashActivity : BaseActivity<ActivitySplashBinding>(3) {

    override fun initViews() {
        ImmersionBar.with(this).navigationBarColor(android.R.color.transparent).init()
    }

    override fun loadData() {
        super.loadData()
        val isAgree = SPUtils.getInstance().getBoolean("key_agree_service_data", false)
        if (!isAgree) {
            val dialog = PrivacyPolicyDialog(this)
            dialog.setOnAgreeListener {
                // A false answer starts nothing and leaves the user on this screen.
                if (it) {
                    launch()
                }
            }
            dialog.show()
        } else {
            launch()
        }
    }

    private fun launch(){
        // The tracking and device-id libraries are initialized only here, after consent is known.
        ShareTrace.init(AppApplication.instance)
        DeviceIdentifier.register(application)
        //启动页面
        startActivity(Intent(this, AdvertisingActivity::class.java))
        // Finishing keeps the splash off the back stack.
        finish()
    }
}
