/*
 * Runs the account registration screen. On start, ShareTrace's install callback fills channelId,
 * and the app configuration is read from AppAdConfig or fetched through MineViewModel; its
 * sms_status decides whether the verification-code row is shown and required. Button listeners
 * validate the form and call LoginViewModel, whose results arrive through the LiveData observers
 * set up in initObserve. mConfigurationInfo is shared by the UI setup and doClickRegister, and
 * while it is still null SMS is treated as off. channelId is filled asynchronously, so a
 * registration sent before the callback carries an empty invite code.
 */
package com.beldera.app.v.login.activity

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.view.Gravity
import android.widget.Toast
import androidx.activity.viewModels
import cn.net.shoot.sharetracesdk.AppData
import cn.net.shoot.sharetracesdk.ShareTrace
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.beldera.app.R
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.data.mine.ConfigurationInfo
import com.beldera.app.databinding.ActivityRegisterBinding
import com.beldera.app.m_vm.login.LoginViewModel
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.BaseResp
import com.beldera.app.net.HashMapNonNull
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.utils.CodeCountDownTimer
import com.beldera.app.utils.PrivacyUtils
import com.beldera.app.utils.gone

class RegisterActivity : BaseActivity<ActivityRegisterBinding>(2) {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, RegisterActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * Held in a field so onDestroy can cancel it; a new timer is assigned on each successful
     * send-code response.
     */
    var countDownTimer: CodeCountDownTimer? = null
    private val loginViewModel by viewModels<LoginViewModel>()
    private val mineViewModel by viewModels<MineViewModel>()
    private var mConfigurationInfo: ConfigurationInfo? = null
    /**
     * Stays empty until onInstall runs, and a null paramsData also leaves it empty.
     */
    private var channelId = ""

    override fun initExtras() {
        ShareTrace.getInstallTrace(object : ShareTraceInstallListener {
            override fun onInstall(data: AppData) {
                LogUtils.e(data.toString())
                channelId = data.paramsData ?: ""
            }

            override fun onError(code: Int, msg: String) {
                LogUtils.e("Get install trace info error. code=$code,msg=$msg")
            }
        })
    }

    override fun initViews() {
        super.initViews()
        // A cached configuration is applied at once; otherwise getAppConfig is requested and the
        // appConfigLiveData observer performs the same privacy and SMS-row setup when the result
        // arrives.
        val configurationInfo = AppAdConfig.configurationInfo
        if (configurationInfo == null) {
            mineViewModel.getAppConfig()
        } else {
            mConfigurationInfo = configurationInfo
            PrivacyUtils.showPrivacyContent(this, dataBinding.tvPrivacy)
            // Any sms_status other than "1" hides the code row.
            dataBinding.rlCode.gone(configurationInfo.sms_status != "1")
        }
    }


    override fun initObserve() {
        super.initObserve()
        loginViewModel.getSendPhoneCodeData.observe(this) {
            doGetSendPhoneCodeData(it)
        }

        loginViewModel.getRegisterData.observe(this) {
            // Closes the loading dialog opened in doClickRegister, before the success or error
            // branch runs.
            dismissLoadingDialog()
            it.parseData {
                success {
                    ToastUtils.showShort(resources.getString(R.string.login_registered_successfully))
                    // A successful registration closes the screen after the toast.
                    finish()
                }
                error { _, errorMsg ->
                    ToastUtils.showShort(errorMsg)
                }
            }
        }
        mineViewModel.appConfigLiveData.observe(this) {
            mConfigurationInfo = it.data
            PrivacyUtils.showPrivacyContent(this, dataBinding.tvPrivacy)
            dataBinding.rlCode.gone(mConfigurationInfo?.sms_status != "1")
        }
    }

    override fun initListener() {
        super.initListener()
        dataBinding.ivSelect.doClickDelay {
            // The icon and its surrounding row toggle the same selected flag, which
            // doClickRegister reads as agreement acceptance.
            dataBinding.ivSelect.isSelected = !dataBinding.ivSelect.isSelected
        }
        dataBinding.llSelect.doClickDelay {
            dataBinding.ivSelect.isSelected = !dataBinding.ivSelect.isSelected
        }
        dataBinding.ivPswVisibility.doClickDelay {
            // The current selected state means the password is shown, so a selected icon switches
            // the field back to masked input; the flag is flipped only after inputType is set.
            dataBinding.etPsw.inputType = if (dataBinding.ivPswVisibility.isSelected)
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            dataBinding.ivPswVisibility.isSelected = !dataBinding.ivPswVisibility.isSelected
        }
        dataBinding.ivPswVisibility2.doClickDelay {
            dataBinding.etPsw2.inputType = if (dataBinding.ivPswVisibility2.isSelected)
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            dataBinding.ivPswVisibility2.isSelected = !dataBinding.ivPswVisibility2.isSelected
        }

        dataBinding.tvLogin.doClickDelay {
            doClickRegister()
        }

        dataBinding.tvGetCode.doClickDelay {
            // The number is checked locally before a code request is sent; the loading dialog
            // shown below is closed in doGetSendPhoneCodeData.
            if (!RegexUtils.isMobileSimple(dataBinding.etPhone.text.toString())) {
                Toast.makeText(
                    applicationContext, "手机号格式不正确",
                    Toast.LENGTH_SHORT
                ).apply {
                    setGravity(Gravity.CENTER, 0, 0)
                    show()
                }
                return@doClickDelay
            }
            showLoadingDialog()
            loginViewModel.sendPhoneCode(dataBinding.etPhone.text.toString())
        }


    }

    /**
     * Checks run in a fixed order: agreement, non-empty phone, password length 6 to 20 inclusive,
     * matching confirmation, then the code when SMS is on. The first failure shows a centered
     * toast and returns. For example, a 5-character password is rejected and a 20-character one
     * passes.
     */
    private fun doClickRegister() {
        if (!dataBinding.ivSelect.isSelected) {
            Toast.makeText(
                this, resources.getString(R.string.dialog_privacy_policy_info),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }
        val phone = dataBinding.etPhone.text.toString()
        if (phone.isEmpty()) {
            Toast.makeText(
                this, resources.getString(R.string.login_input_phone),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }
        val password = dataBinding.etPsw.text.toString()
        if (password.length < 6 || password.length > 20) {
            Toast.makeText(
                this, resources.getString(R.string.login_input_psw),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }
        val password2 = dataBinding.etPsw2.text.toString()
        if (password2 != password) {
            Toast.makeText(
                this, "两次输入密码不一致",
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }
        val code = dataBinding.etCode.text.toString()
        // The elvis operator binds tighter than ==, so this reads (sms_status ?: "") == "1". A
        // null configuration gives "" and no code is required.
        if (mConfigurationInfo?.sms_status ?: "" == "1" && code.isEmpty()) {
            Toast.makeText(
                this, resources.getString(R.string.login_input_code),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }
        showLoadingDialog()
        //注册账号
        HashMapNonNull().let {
            it["loginname"] = phone
            it["password"] = password
            it["pwd2"] = password2
            // Takes the text after the last "=", so "a=b=XYZ" gives "XYZ", while a channelId with
            // no "=" sends an empty invite code.
            it["invite_code"] =
                if (!channelId.contains("=")) "" else channelId.split("=").last()
            // The code and mobile fields are added only when SMS verification is on, using the
            // same test as the validation above.
            if (mConfigurationInfo?.sms_status ?: "" == "1") {
                it["code"] = code
                it["mobile"] = phone
            }
            loginViewModel.register(it)
        }
    }

    private fun doGetSendPhoneCodeData(resp: BaseResp<Any>) {
        dismissLoadingDialog()
        resp.parseData {
            // A success or an empty response each start a 60-second countdown that ticks once per
            // second on the get-code button; errors only show a toast.
            onSuccess = {
                countDownTimer = CodeCountDownTimer(60000L, 1000L, dataBinding.tvGetCode)
                countDownTimer?.start()
            }
            onEmpty = {
                countDownTimer = CodeCountDownTimer(60000L, 1000L, dataBinding.tvGetCode)
                countDownTimer?.start()
            }
            error { _, errorMsg ->
                ToastUtils.showShort(errorMsg)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it does not keep ticking after the activity is gone.
        countDownTimer?.cancel()
    }
}
