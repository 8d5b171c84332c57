/*
 * Lets the user set up withdrawal accounts: a bank card, an Alipay account or a WeChat binding.
 * loadData requests the current settings, and doGetWithdrawSettingData fills the Alipay fields and
 * sets the visibility of the Alipay and WeChat sections from them. Each save button first checks
 * its inputs, then shows a loading dialog and sends a parameter map through MineViewModel. The
 * WeChat path runs in two steps: a WeChat login is started, and the code that comes back on the
 * "wxLogin" event is then posted to LoginViewModel.
 */
package com.beldera.app.v.mine.activity.setting

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.activity.viewModels
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.beldera.app.base.activity.BaseTitleActivity
import com.beldera.app.data.mine.WithdrawSettingInfo
import com.beldera.app.databinding.ActivityWhithdrawSettingBinding
import com.beldera.app.m_vm.login.LoginViewModel
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.BaseResp
import com.beldera.app.net.HashMapNonNull
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.utils.gone
import com.beldera.app.v.mine.pay.WXPayUtils
import com.jeremyliao.liveeventbus.LiveEventBus

class WithdrawSettingActivity : BaseTitleActivity<ActivityWhithdrawSettingBinding>() {
    private val mineViewModel:MineViewModel by viewModels()
    private val loginViewModel : LoginViewModel by viewModels()
    companion object{
        // Marked @JvmStatic so Java callers can use WithdrawSettingActivity.start(context) without
        // going through Companion.
        @JvmStatic
        fun start(context: Context){
            context.startActivity(Intent(context,WithdrawSettingActivity::class.java))
        }
    }
    override fun initExtras() {

    }

    override fun initTitle() {
        super.initTitle()
        setTitleVisible("选择提现方式")
    }

    override fun initViews() {
    }

    override fun initObserve() {
        super.initObserve()
        mineViewModel.getWithdrawSettingData.observe(this, this::doGetWithdrawSettingData)
        mineViewModel.getUpdateWithdrawSettingData.observe(this, this::doGetUpdateWithdrawSettingData)
        // Any value emitted here shows the success toast and closes the screen. The payload is
        // never checked, and no loading dialog is dismissed.
        loginViewModel.getBinWX.observe(this){
            ToastUtils.showShort("绑定成功")
            finish()
        }
    }

    override fun initListener() {
        super.initListener()
        dataBinding.tvSaveBank.doClickDelay {
            val username = dataBinding.etBankUserName.text.toString()
            val bankAccount = dataBinding.etBankAccount.text.toString()
            val bankName = dataBinding.etBankName.text.toString()
            val subbranch = dataBinding.etBankSubName.text.toString()
            // Fields are checked from top to bottom, and the first empty one stops the save with
            // its own toast. For example, if both holder name and card number are empty, only the
            // name prompt appears.
            if(TextUtils.isEmpty(username)){
                ToastUtils.showShort("请输入持卡人姓名")
                return@doClickDelay
            }
            if(TextUtils.isEmpty(bankAccount)){
                ToastUtils.showShort("请输入银行卡卡号")
                return@doClickDelay
            }
            if(TextUtils.isEmpty(bankName)){
                ToastUtils.showShort("请输入银行名称")
                return@doClickDelay
            }
            if(TextUtils.isEmpty(subbranch)){
                ToastUtils.showShort("请输入银行支行名称")
                return@doClickDelay
            }
            // The loading dialog appears only after every check has passed, so an early return
            // never leaves it showing.
            showLoadingDialog()
            val mParams = HashMapNonNull()
            mParams.put("bank", bankName)
            mParams.put("sub_branch", subbranch)
            mParams.put("card_number", bankAccount)
            mParams.put("realname", username)
            mineViewModel.bindBankCard(mParams)
        }
        dataBinding.tvSaveZfb.doClickDelay {
            val username = dataBinding.etZfbName.text.toString()
            if(TextUtils.isEmpty(username)){
                ToastUtils.showShort("请输入支付宝姓名")
                return@doClickDelay
            }
            val zfbAccount = dataBinding.etZfbAccount.text.toString()
            if(zfbAccount.isEmpty()) {
                ToastUtils.showShort("请输入支付宝帐号")
                return@doClickDelay
            }
            // The account must pass RegexUtils.isMobileSimple, so only a phone-style number such
            // as 13800138000 is accepted. An email address shows the format toast instead.
            if(!RegexUtils.isMobileSimple(zfbAccount)){
                ToastUtils.showShort("帐号格式不正确")
                return@doClickDelay
            }
            showLoadingDialog()
            val mParams = HashMapNonNull()
            mParams.put("account", zfbAccount)
            mParams.put("account_name", username)
            mineViewModel.bindAlipay(mParams)
        }

        dataBinding.tvWX.doClickDelay {
            WXPayUtils(this).toWXLogin()

        }

        // Receives the code that the WeChat login posts on the "wxLogin" event and forwards it as
        // "code". This ties the tvWX click to the binding request.
        LiveEventBus.get<String>("wxLogin").observe(this){
            val mParams = HashMapNonNull()
            mParams.put("code", it)
            loginViewModel.getBinWX(mParams)
        }
    }

    override fun loadData() {
        super.loadData()
        // Requests the current settings; the result arrives through doGetWithdrawSettingData.
        mineViewModel.getWithdrawSetting()
    }

    /**
     * Dismisses the loading dialog before parsing. Only onSuccess is handled, so any other outcome
     * leaves the fields empty.
     */
    fun doGetWithdrawSettingData(value: BaseResp<WithdrawSettingInfo?>){
        dismissLoadingDialog()
        value.parseData {
           // The section flags are compared with 1 exactly, so gone receives true for any other
           // value, including 0.
           onSuccess = {
               dataBinding.etZfbName.setText(it.alipay.name)
               dataBinding.etZfbAccount.setText(it.alipay.account)
               dataBinding.clBindAlipayCount.gone(it.is_open_alipay!=1)
               dataBinding.clBindWX.gone(it.is_open_weixin!=1)
           }
        }
    }

    /**
     * Handles the result of a save. The screen treats an empty body the same as success and
     * closes.
     */
    fun doGetUpdateWithdrawSettingData(value: BaseResp<Any?>){
        dismissLoadingDialog()
        value.parseData {
            onSuccess = {
                ToastUtils.showShort("保存成功")
                finish()
            }
            onEmpty = {
                ToastUtils.showShort("保存成功")
                finish()
            }
        }
    }

}
