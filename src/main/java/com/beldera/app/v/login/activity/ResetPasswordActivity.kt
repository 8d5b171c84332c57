/*
 * Drives a reset-password screen where the user enters a phone number, requests a verification
 * code, types a new password twice and submits. Tapping the code button calls
 * loginViewModel.sendPhoneCode, and tapping submit runs doClickResetPassword, which validates the
 * fields before calling loginViewModel.resetPsw. Both requests show a loading dialog first, and
 * the LiveData observers registered in initObserve dismiss it when the response arrives. A
 * successful code send starts a countdown on the code button, a successful reset closes the
 * screen, and errors appear as toasts.
 */
package com.beldera.app.v.login.activity

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.view.Gravity
import android.widget.Toast
import androidx.activity.viewModels
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.beldera.app.R
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.data.mine.ConfigurationInfo
import com.beldera.app.databinding.ActivityResetPasswordBinding
import com.beldera.app.m_vm.login.LoginViewModel
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.BaseResp
import com.beldera.app.net.parseData
import com.beldera.app.net.HashMapNonNull
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.utils.CodeCountDownTimer
import com.gyf.barlibrary.ImmersionBar

class ResetPasswordActivity :
    BaseActivity<ActivityResetPasswordBinding>(2) {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, ResetPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val loginViewModel: LoginViewModel by viewModels()
    private val mineViewModel: MineViewModel by viewModels()


    private var mConfigurationInfo: ConfigurationInfo? = null
    /**
     * Holds the most recently started code countdown so onDestroy can cancel it; it stays null
     * until a code send gets a success or empty response.
     */
    var countDownTimer: CodeCountDownTimer? = null

    override fun initExtras() {
    }

    override fun initViews() {
        super.initViews()
        ImmersionBar.with(this)
            .titleBarMarginTop(dataBinding.includeTitleLayout.clTitle)
            .init()
        dataBinding.includeTitleLayout.publicIvBack.setOnClickListener {
            finish()
        }
        dataBinding.includeTitleLayout.publicTvTitle.text = "忘记密码"

        mineViewModel.getAppConfig()
    }

    override fun initListener() {
        super.initListener()
        dataBinding.apply {
            // isSelected records whether the password is currently shown. When it is selected, the
            // field switches back to a hidden password type, otherwise to a visible one, and then
            // the flag flips. On the first tap isSelected is false, so the text becomes visible
            // and isSelected turns true.
            ivPswVisibility.doClickDelay {
                etPsw.inputType =
                    if (ivPswVisibility.isSelected) {
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    } else {
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    }
                ivPswVisibility.isSelected = !ivPswVisibility.isSelected
            }
            // Same toggle for the confirmation field, with its own independent selected state.
            ivPswVisibility2.doClickDelay {
                etPsw2.inputType =
                    if (ivPswVisibility2.isSelected) {
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    } else {
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    }
                ivPswVisibility2.isSelected = !ivPswVisibility2.isSelected
            }

            tvLogin.doClickDelay {
                doClickResetPassword()
            }

            tvGetCode.doClickDelay {
                // The phone format is checked before any request. On failure only a toast is
                // shown, and no loading dialog is opened.
                if (!RegexUtils.isMobileSimple(etPhone.text)) {
                    Toast.makeText(applicationContext, "手机号格式不正确", Toast.LENGTH_SHORT).show()
                    return@doClickDelay
                }
                showLoadingDialog()
                loginViewModel.sendPhoneCode(etPhone.text.toString())
            }

        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a centered toast, so no
     * dialog or request follows. The phone must be exactly 11 characters, the password 6 to 20
     * inclusive, the confirmation equal to the password, and the code non-empty. For example, 5-
     * and 21-character passwords are rejected, while 6 and 20 pass.
     */
    private fun doClickResetPassword() {
        //判断手机号位数
        val mobileNumber = dataBinding.etPhone.text.toString()
        if (mobileNumber.length != 11) {
            Toast.makeText(
                this,
                resources.getString(R.string.login_input_phone),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }
        // 判断密码位数
        val password = dataBinding.etPsw.text.toString()
        if (password.length < 6 || password.length > 20) {
            Toast.makeText(
                this,
                resources.getString(R.string.login_input_psw),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }
        val password2 = dataBinding.etPsw2.text.toString()
        // This is exact string equality, so a trailing space in only one field counts as a
        // mismatch.
        if (password2 != password) {
            Toast.makeText(
                this,
                "两次输入密码不一致",
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }

        //判断验证码
        val verificationCode = dataBinding.etCode.text.toString()
        if (verificationCode.isEmpty()) {
            Toast.makeText(
                this,
                resources.getString(R.string.login_input_code),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            return
        }

        // Reached only after every check passes; the getResetPswData observer dismisses this
        // dialog.
        showLoadingDialog()

        val params = HashMapNonNull().apply {
            put("mobile", mobileNumber)
            put("new_pwd", password)
            put("new_pwd2", password2)
            put("code", verificationCode)     //验证码
        }
        loginViewModel.resetPsw(params)

    }


    override fun initObserve() {
        super.initObserve()
        loginViewModel.getSendPhoneCodeData.observe(this) {
            doGetSendPhoneCodeData(it)
        }

        // Empty and success responses are both treated as a completed reset: a toast is shown and
        // the activity finishes. An error keeps the screen open so the input can be corrected.
        loginViewModel.getResetPswData.observe(this) {
            dismissLoadingDialog()
            it.parseData {
                success {
                    ToastUtils.showShort("密码已重置")
                    finish()
                }
                empty {
                    ToastUtils.showShort("密码已重置")
                    finish()
                }
                error { _, errorMsg ->
                    ToastUtils.showShort(errorMsg)
                }
            }
        }

        // Keeps the data of the latest config response, replacing any earlier one.
        mineViewModel.appConfigLiveData.observe(this) {
            mConfigurationInfo = it.data
        }
    }


    /**
     * Dismisses the dialog opened by the code-button click. On a success or empty response it
     * starts a timer of 60000 ms in 1000 ms steps, 60 ticks, bound to tvGetCode. On an error it
     * shows the message and starts no countdown.
     */
    private fun doGetSendPhoneCodeData(resp: BaseResp<Any>) {
        // 发送验证码接口
        dismissLoadingDialog()
        resp.parseData {
            onSuccess = {
                countDownTimer =
                    CodeCountDownTimer(60000L, 1000L, dataBinding.tvGetCode)
                countDownTimer?.start()
            }
            onEmpty = {
                countDownTimer =
                    CodeCountDownTimer(60000L, 1000L, dataBinding.tvGetCode)
                countDownTimer?.start()
            }
            error { _: Int, errorMsg: String ->
                ToastUtils.showShort(errorMsg)
            }
        }
    }


    /**
     * Cancels the last started countdown when the activity is destroyed; the ?. call skips this
     * when no code was ever sent.
     */
    override fun onDestroy() {
        super.onDestroy()
        //销毁计时
        countDownTimer?.cancel()
    }

}
