/*
 * A withdrawal screen. Each time it resumes it shows one loading dialog and requests the user's
 * info and the withdraw options, and each observer that answers dismisses that dialog. The user
 * info fills the coin and money fields. The options rebuild the amount list and reveal the payout
 * methods the server names. The user picks one amount (kept in selectInfo) and one method (kept in
 * type). The withdraw button sends both to applyWithdraw only when both are set, and a success or
 * empty reply shows a dialog whose listener finishes the activity.
 */
package com.beldera.app.v.mine.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.beldera.app.BaseUrls
import com.beldera.app.R
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.ad.SigMobImpl
import com.beldera.app.base.activity.BaseTitleActivity
import com.beldera.app.base.dialog.InfoDialog
import com.beldera.app.data.mine.TixianInfo
import com.beldera.app.data.mine.WalletInfo
import com.beldera.app.databinding.ActivityWithdrawBinding
import com.beldera.app.m_vm.login.LoginViewModel
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.BaseResp
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.utils.drawableHorizontal
import com.beldera.app.utils.showToast
import com.beldera.app.v.common.activity.WebActivity
import com.beldera.app.v.mine.activity.setting.WithdrawSettingActivity
import com.gyf.barlibrary.ImmersionBar

class WithdrawActivity:BaseTitleActivity<ActivityWithdrawBinding>(2){
    private val loginViewModel: LoginViewModel by viewModels()
    private val mineViewModel: MineViewModel by viewModels()
    /**
     * Assigned in initViews. doGetGetWithdrawListData clears and fills it, and the row click
     * handler reads its items.
     */
    lateinit var adapter: BaseQuickAdapter<WalletInfo, QuickViewHolder>

    override fun initTitle() {
        super.initTitle()
        setTitleVisible("提现")
    }
    override fun initViews() {
        super.initViews()
        ImmersionBar.with(this).titleBarMarginTop(dataBinding.llBalance)
            .init()
        adapter = object : BaseQuickAdapter<WalletInfo, QuickViewHolder>() {
            override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: WalletInfo?) {
                holder.setText(R.id.tv_money, "${item?.money}元")
                // A row is drawn selected only when its item's isSelect is true, so a null item
                // shows as unselected.
                holder.setSelected(R.id.cl_root, item?.isSelect == true)

                // The list allows only one choice. A tap clears isSelect on every item, sets it on
                // the tapped one and records it in selectInfo. For example, with three amounts,
                // tapping the second leaves only the second selected.
                holder.itemView.doClickDelay {
                    selectInfo = item
                    adapter.items.forEach {
                        it.isSelect = false
                    }
                    item?.isSelect = true
                    // The whole list is redrawn because the row that was selected before also
                    // changed state.
                    notifyDataSetChanged()
                }
            }
            override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.adapter_withdraw_list_item, parent)
            }
        }
        dataBinding.recyclerView.adapter = adapter
    }

    override fun initObserve() {
        super.initObserve()
        mineViewModel.getGetWithdrawListData.observe(this){
            doGetGetWithdrawListData(it)
        }
        mineViewModel.getApplyWithdrawData.observe(this){
            doGetApplyWithdrawData(it)
        }

        // Fills the coin field from personalCoin and teamCoin combined with +, and the money field
        // from personalWithdrawPrice. An error shows the server message as a toast.
        loginViewModel.getMyUserInfoData.observe(this) {
            dismissLoadingDialog()
            it.parseData {
                success { data ->
                    dataBinding.tvCoinNum.text = (data.personalCoin + data.teamCoin).toString()
                    dataBinding.tvMoney.text = data.personalWithdrawPrice
                }
                error { _, msg ->
                    showToast(this@WithdrawActivity, msg)
                }
            }
        }
    }

    /**
     * An empty string means no payout method has been picked yet. The three method buttons set it
     * to "bank", "alipay" or "weixin".
     */
    private var type = ""
    var selectInfo: WalletInfo? = null
    override fun initListener() {
        super.initListener()
        dataBinding.tvAdd.doClickDelay {
            WithdrawSettingActivity.start(this)
        }

        // Each method button sets type and redraws all three check icons, so only the tapped
        // method shows the selected box.
        dataBinding.tvBank.doClickDelay {
            type = "bank"
            dataBinding.tvBank.drawableHorizontal(
                R.drawable.withdraw_bank_icon,
                R.drawable.ic_check_box_select
            )
            dataBinding.tvZfb.drawableHorizontal(
                R.drawable.withdraw_zfb_icon,
                R.drawable.ic_check_box_unselect
            )
            dataBinding.tvWx.drawableHorizontal(
                R.drawable.withdraw_wechat_icon,
                R.drawable.ic_check_box_unselect
            )
        }
        dataBinding.tvZfb.doClickDelay {
            type = "alipay"
            dataBinding.tvBank.drawableHorizontal(
                R.drawable.withdraw_bank_icon,
                R.drawable.ic_check_box_unselect
            )
            dataBinding.tvZfb.drawableHorizontal(
                R.drawable.withdraw_zfb_icon,
                R.drawable.ic_check_box_select
            )
            dataBinding.tvWx.drawableHorizontal(
                R.drawable.withdraw_wechat_icon,
                R.drawable.ic_check_box_unselect
            )
        }
        dataBinding.tvWx.doClickDelay {
            type = "weixin"
            dataBinding.tvBank.drawableHorizontal(
                R.drawable.withdraw_bank_icon,
                R.drawable.ic_check_box_unselect
            )
            dataBinding.tvZfb.drawableHorizontal(
                R.drawable.withdraw_zfb_icon,
                R.drawable.ic_check_box_unselect
            )
            dataBinding.tvWx.drawableHorizontal(
                R.drawable.withdraw_wechat_icon,
                R.drawable.ic_check_box_select
            )
        }

        // The amount is checked before the method, so with neither chosen only the amount prompt
        // appears.
        dataBinding.tvWithdrae.doClickDelay {
            if (selectInfo == null) {
                ToastUtils.showShort("请选择提现金额")
                return@doClickDelay
            }
            if (type.isEmpty()) {
                ToastUtils.showShort("请选择提现方式")
                return@doClickDelay
            }
            showLoadingDialog()
            // The loading dialog shown here is dismissed by doGetApplyWithdrawData when the reply
            // arrives.
            mineViewModel.applyWithdraw(selectInfo?.money, type)
        }
        dataBinding.tvRecord.doClickDelay {
            // The history page URL is the base address followed directly by the token stored under
            // "key_token".
            WebActivity.start(this,  "提现记录","${BaseUrls.BASE_WITHDRAW_HISTORY}${SPUtils.getInstance().getString("key_token")}")
        }
    }

    /**
     * Replaces the amount list with one unselected WalletInfo per grade_list entry. Any listed
     * "weixin" or "alipay" makes that button visible. This method never hides either button, and
     * it never touches the bank button. Only a success is handled; otherwise the loading dialog is
     * simply dismissed.
     */
    private fun doGetGetWithdrawListData(resp: BaseResp<TixianInfo>) {
        dismissLoadingDialog()
        resp.parseData {
            success { data ->
                adapter.submitList(listOf())
                // The rebuilt list shows no amount as chosen, so none is kept for the withdraw.
                selectInfo = null
                for (i in data.grade_list) {
                    adapter.add(WalletInfo(i, false))
                }

                for (i in data.withdraw_type) {
                    if (i == "weixin") {
                        dataBinding.tvWx.visibility = View.VISIBLE
                    } else if (i == "alipay") {
                        dataBinding.tvZfb.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun doGetApplyWithdrawData(resp: BaseResp<Any>) {
        dismissLoadingDialog()
        resp.parseData {
            // A success reply and an empty reply both show the same confirmation dialog.
            onSuccess = {
                InfoDialog(this@WithdrawActivity)
                    .setTitle(getString(R.string.publish_message_tips_title))
                    .setContent("提现成功,审核过后将在24小时内到账")
                    .setCancel(getString(R.string.button_cancel), true)
                    .setSure(getString(R.string.button_sure))
                    .setOnClickDialogListener {
                        // Closing the screen here ends the flow, so the amounts are not reloaded
                        // after a withdrawal.
                        finish()
                    }
                    .show()
            }
            onEmpty = {
                InfoDialog(this@WithdrawActivity)
                    .setTitle(getString(R.string.publish_message_tips_title))
                    .setContent("提现成功,审核过后将在24小时内到账")
                    .setCancel(getString(R.string.button_cancel), true)
                    .setSure(getString(R.string.button_sure))
                    .setOnClickDialogListener {
                        finish()
                    }
                    .show()
            }

        }
    }

    /**
     * The interstitial ad is loaded only when AppAdConfig enables it for this screen.
     */
    override fun loadData() {
        super.loadData()

        if (AppAdConfig.isWithDrawInterstitialAdEnable) {
            SigMobImpl.loadInterstitialAd(this, AppAdConfig.interstitialAdId, null)
        }
    }

    /**
     * Data is requested on every resume rather than once. Coming back from another screen, such as
     * the withdraw settings, therefore refreshes the balance and the options.
     */
    override fun onResume() {
        super.onResume()
        showLoadingDialog()
        loginViewModel.getMyUserInfo()
        mineViewModel.getWithdrawList()
    }
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, WithdrawActivity::class.java))
        }
    }
}
