/*
 * Runs the login screen, offering account-and-password login, WeChat login, or both, depending on
 * the `account_status` in the app configuration. That configuration comes from `AppAdConfig` if it
 * is already cached; otherwise it is fetched through `MineViewModel` and arrives through
 * `appConfigLiveData`. Both login paths send an invite code taken from the install trace that
 * `initExtras` starts. Results from the password login and from the WeChat token exchange both end
 * in `doGetLoginData`. The static `adLoginCallback` is set only by the two-argument `start` and is
 * cleared when this screen is destroyed.
 */
package com.beldera.app.v.login.activity

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import cn.net.shoot.sharetracesdk.AppData
import cn.net.shoot.sharetracesdk.ShareTrace
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.djx.IDJXService
import com.beldera.app.R
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.data.login.LoginData
import com.beldera.app.data.mine.ConfigurationInfo
import com.beldera.app.databinding.ActivityLoginAccountBinding
import com.beldera.app.m_vm.login.LoginViewModel
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.BaseResp
import com.beldera.app.net.HashMapNonNull
import com.beldera.app.net.SuccessResp
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.utils.PrivacyUtils
import com.beldera.app.utils.visible
import com.beldera.app.v.mine.pay.WXPayUtils
import com.jeremyliao.liveeventbus.LiveEventBus

class LoginAccountActivity : BaseActivity<ActivityLoginAccountBinding>(2) {

    private var mConfigurationInfo: ConfigurationInfo? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginAccountActivity::class.java))
        }

        /**
         * Stores the callback in the companion before launching, so the value is shared by every
         * instance and is overwritten by the next caller.
         */
        @JvmStatic
        fun start(context: Context, callback: IDJXService.IDJXCallback<Boolean>?) {
            adLoginCallback = callback
            context.startActivity(Intent(context, LoginAccountActivity::class.java))
        }

        @JvmField
        var adLoginCallback: IDJXService.IDJXCallback<Boolean>? = null
    }

    private val loginViewModel: LoginViewModel by viewModels()

    private val mineViewModel: MineViewModel by viewModels()

    /**
     * Filled in asynchronously by the install-trace listener; a login sent before `onInstall`
     * runs, or after `onError`, carries an empty invite code.
     */
    private var channelId: String = ""

    override fun initExtras() {
        ShareTrace.getInstallTrace(object : ShareTraceInstallListener {
            override fun onInstall(data: AppData) {
                LogUtils.e(data.toString())
                // `paramsData` is checked for null because the result goes into a non-null
                // `String`.
                channelId =
                    if (data.paramsData == null) "" else data.paramsData
            }

            override fun onError(code: Int, msg: String) {
                LogUtils.e("Get install trace info error. code=$code,msg=$msg")
            }
        })
    }

    override fun initViews() {
        super.initViews()

        // Uses the cached configuration without a request; only when it is null does
        // `getAppConfig` run, and its result reaches `doGetMovieAd` through the observer in
        // `initObserve`.
        AppAdConfig.configurationInfo?.let {
            doGetMovieAd(SuccessResp(it))
        } ?: mineViewModel.getAppConfig()
    }

    override fun initObserve() {
        super.initObserve()

        // Password login (`getLoginData`) and WeChat token login (`getToken`) share one result
        // handler, so the dialog and success handling are the same for both.
        loginViewModel.getLoginData.observe(this) {
            doGetLoginData(it)

        }

        loginViewModel.getRegisterData.observe(this) {
            dismissLoadingDialog()
            ToastUtils.showShort(resources.getString(R.string.login_registered_successfully))
        }

        mineViewModel.appConfigLiveData.observe(this) {
            doGetMovieAd(it)
        }

        loginViewModel.getToken.observe(this) {
            doGetLoginData(it)
        }

        // Receives the WeChat authorization code. The loading dialog shown on tap is closed first,
        // then reopened only if a non-empty code is exchanged for a token.
        LiveEventBus.get<String>("wxLogin").observe(this) {
            dismissLoadingDialog()
            if (it.isEmpty()) {
                return@observe
            }
            val map = HashMapNonNull()
            map["code"] = it
            map["app_type"] = 1
            // The invite code is the text after the last "=": "code=AB12" gives "AB12", "a=b=c"
            // gives "c", and a channel with no "=" gives "".
            map["invite_code"] = if (channelId.contains("=")) channelId.split("=")
                .last() else ""
            showLoadingDialog()
            loginViewModel.getToken(map)
        }
    }

    /**
     * Invoked both for cached and for fetched configuration, so the privacy text and the panel
     * choice are set up the same way either way.
     */
    private fun doGetMovieAd(resp: BaseResp<ConfigurationInfo>) {
        mConfigurationInfo = resp.data

        PrivacyUtils.showPrivacyContent(
            this@LoginAccountActivity,
            dataBinding.tvPrivacy
        )
        PrivacyUtils.showPrivacyContent(
            this@LoginAccountActivity,
            dataBinding.tvPrivacyWx
        )

        // For "0" only the WeChat panel shows, "1" shows the account panel plus its WeChat icon,
        // and "2" shows only the account panel. A null configuration or any other value leaves the
        // layout's default visibility.
        when (mConfigurationInfo?.account_status) {
            "0" -> {
                //微信登录
                dataBinding.clWx.visibility = View.VISIBLE
                dataBinding.clAccount.visibility = View.GONE
            }
            "1" -> {
                //账号密码、微信都有
                dataBinding.clWx.visibility = View.GONE
                dataBinding.clAccount.visibility = View.VISIBLE
                dataBinding.tvOtherLoginHint.visibility = View.VISIBLE
                dataBinding.ivWxLogin.visibility = View.VISIBLE
            }
            "2" -> {
                //账号密码登录
                dataBinding.clWx.visibility = View.GONE
                dataBinding.tvOtherLoginHint.visibility = View.GONE
                dataBinding.ivWxLogin.visibility = View.GONE
                dataBinding.clAccount.visibility = View.VISIBLE
            }
        }

        // The reset-password link is visible only when `sms_status` is exactly "1", including when
        // the configuration is null.
        dataBinding.tvResetPassword.visible(mConfigurationInfo?.sms_status=="1")
    }

    override fun initListener() {
        super.initListener()
        // Tapping the icon and tapping its row both flip the same selected state, so the two stay
        // consistent.
        dataBinding.ivSelect.doClickDelay {
            dataBinding.ivSelect.isSelected = !dataBinding.ivSelect.isSelected
        }
        dataBinding.llSelect.doClickDelay {
            dataBinding.ivSelect.isSelected = !dataBinding.ivSelect.isSelected
        }
        // `ivSelectWx` is a separate agreement state that gates only `rlLoginWx`; the account form
        // and `ivWxLogin` check `ivSelect` instead.
        dataBinding.ivSelectWx.doClickDelay {
            dataBinding.ivSelectWx.isSelected = !dataBinding.ivSelectWx.isSelected
        }
        dataBinding.llSelectWx.doClickDelay {
            dataBinding.ivSelectWx.isSelected = !dataBinding.ivSelectWx.isSelected
        }

        dataBinding.tvRegister.doClickDelay {
            RegisterActivity.start(this@LoginAccountActivity)
        }
        dataBinding.tvResetPassword.doClickDelay {
            ResetPasswordActivity.start(this@LoginAccountActivity)
        }

        // `isSelected` true means the password is currently shown, so the tap masks it; the flag
        // is flipped after the input type is set.
        dataBinding.ivPswVisibility.doClickDelay {
            dataBinding.etPsw.inputType =
                if (dataBinding.ivPswVisibility.isSelected) InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                else InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            dataBinding.ivPswVisibility.isSelected = !dataBinding.ivPswVisibility.isSelected
        }
        dataBinding.tvLogin.doClickDelay {
            doClickLogin()
        }

        dataBinding.ivWxLogin.doClickDelay(2000) {

            // Uses the account panel's `ivSelect`, because this icon sits inside the account panel
            // shown for status "1".
            if (!dataBinding.ivSelect.isSelected) {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.dialog_privacy_policy_info),
                    Toast.LENGTH_SHORT
                ).apply {
                    setGravity(Gravity.CENTER, 0, 0)
                    show()
                }
                return@doClickDelay
            }

            // The dialog shown here is dismissed by the `wxLogin` event observer.
            showLoadingDialog()
            WXPayUtils(this).toWXLogin()
        }

        dataBinding.rlLoginWx.doClickDelay(2000) {

            if (!dataBinding.ivSelectWx.isSelected) {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.dialog_privacy_policy_info),
                    Toast.LENGTH_SHORT
                ).apply {
                    setGravity(Gravity.CENTER, 0, 0)
                    show()
                }
                return@doClickDelay
            }

            showLoadingDialog()
            WXPayUtils(this).toWXLogin()
        }
    }

    /**
     * Checks run in a fixed order: agreement, then non-empty account, then password length. The
     * first failure shows a centred toast and stops without sending a request.
     */
    private fun doClickLogin() {

        if (!dataBinding.ivSelect.isSelected) {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.dialog_privacy_policy_info),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }

        val phone = dataBinding.etPhone.text.toString()
        if ("" == phone) {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.login_account),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }

        val psw = dataBinding.etPsw.text.toString()
        // Accepts 6 to 20 characters inclusive, so a 5-character password is rejected and a
        // 20-character one passes.
        if (psw.length < 6 || psw.length > 20) {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.login_input_psw),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }

        showLoadingDialog()
        val map = HashMapNonNull()
        map["loginname"] = phone
        map["password"] = psw
        map["invite_code"] = (if (channelId.contains("=")) channelId.split("=").last() else "")
        loginViewModel.login(map)
    }

    /**
     * On success, `saveLoginInfo` receives `true` only when no ad callback was registered through
     * the two-argument `start`.
     */
    private fun doGetLoginData(resp: BaseResp<LoginData>) {
        dismissLoadingDialog()
        resp.parseData {
            onSuccess = {
                Toast.makeText(this@LoginAccountActivity, "登录成功", Toast.LENGTH_LONG).show()
                saveLoginInfo(it, adLoginCallback == null)
            }
            // Repeats the dismissal already done at the top of the method; on error nothing else
            // happens.
            onError = { _, _ ->
                dismissLoadingDialog()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static callback so that a later plain `start` does not reuse the previous
        // caller's callback.
        adLoginCallback = null
    }
}
