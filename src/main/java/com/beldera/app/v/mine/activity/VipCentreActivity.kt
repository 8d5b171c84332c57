/*
 * Runs the membership purchase screen. It loads the level list and the user's profile, lets the
 * user pick one level and one payment method, and sends both to mineViewModel.createOrder. Picking
 * a level updates the shared selectId and rewrites the buy button with that level's price, and
 * tapping a payment icon sets payWay. An alipay order string is paid on a worker thread and the
 * outcome comes back through mHandler. A wxPay event with value 1 triggers the same reload of
 * levels and profile that an Alipay success does.
 */
package com.beldera.app.v.mine.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.viewModels

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.beldera.app.BaseUrls
import com.beldera.app.R
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.base.activity.BaseActivity
import com.beldera.app.data.mine.Level
import com.beldera.app.data.user.UserData
import com.beldera.app.databinding.ActivityVipCenterBinding
import com.beldera.app.m_vm.login.LoginViewModel
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.BaseResp
import com.beldera.app.net.parseData
import com.beldera.app.utils.glide.GlideUtils
import com.beldera.app.utils.showToast
import com.beldera.app.v.common.activity.ProtocolActivity
import com.beldera.app.v.mine.pay.PayResult
import com.beldera.app.v.mine.pay.WXPayUtils
import com.jeremyliao.liveeventbus.LiveEventBus

class VipCentreActivity : BaseActivity<ActivityVipCenterBinding>() {

    /**
     * Set in initViews, and initListener attaches its click listener, so initViews must run before
     * initListener.
     */
    lateinit var adapter :BaseQuickAdapter<Level,QuickViewHolder>

    /**
     * Id of the chosen level, sent as a string with the order. It stays null until the list loads,
     * and Int?.toString() then yields "null".
     */
    var selectId:Int?=null







    private var wxPayUtils: WXPayUtils? = null

    /**
     * Both view models are scoped to this activity through viewModels().
     */
    private val mineViewModel :MineViewModel by viewModels()
    private val loginViewModel :LoginViewModel by viewModels()

    companion object {

        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, VipCentreActivity::class.java)
            context.startActivity(starter)
        }
    }


    override fun initViews() {
        super.initViews()
        // Only the entries "alipay" and "weixin" in the configured pay_type list make a method's
        // icon and label visible. Other entries, or a missing configuration, make nothing visible
        // here.
        AppAdConfig.configurationInfo?.let { item ->
            item.pay_type?.let {
                for (pay in it){
                    if (pay =="alipay"){
                        dataBinding.tvZfbLabel.visibility = View.VISIBLE
                        dataBinding.ivZfb.visibility = View.VISIBLE
                    }else if (pay =="weixin"){
                        dataBinding.tvWechatLabel.visibility = View.VISIBLE
                        dataBinding.ivWechat.visibility = View.VISIBLE
                    }
                }
            }

        }

        // Neither method starts selected, matching payWay's empty start value, so the buy button
        // refuses until an icon is tapped.
        dataBinding.ivWechat.setSelected(false)
        dataBinding.ivZfb.setSelected(false)


        adapter  = object : BaseQuickAdapter<Level, QuickViewHolder>(){
            override fun onBindViewHolder(
                holder: QuickViewHolder,
                position: Int,
                item: Level?
            ) {
                item?.let {
                    // A first_status of 1 shows first_price in the price slot, with the normal
                    // price struck through and the rlTop view shown. Any other value shows price
                    // in both slots.
                    val status = item.first_status==1
                    holder.setText(R.id.tvTitle,item.name)
                    holder.setText(R.id.tvPrice,if (status)item.first_price  else  item.price )
                    holder.getView<TextView>(R.id.tvOriginal).setText(item.price )
                    // setFlags replaces the paint flags rather than adding to them, so
                    // anti-aliasing is set again alongside the strike-through.
                    holder.getView<TextView>(R.id.tvOriginal).getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG );
                    holder.setTextColor(R.id.tvTitle, Color.parseColor(if (item.isSelect) "#7E4E11" else "#000000"))
                    holder.setTextColor(R.id.tvPrice, Color.parseColor(if (item.isSelect) "#7E4E11" else "#000000"))
                    holder.setTextColor(R.id.tvOriginal, Color.parseColor(if (item.isSelect) "#7E4E11" else "#000000"))
                    // Row colours and selected state come from item.isSelect, which the click
                    // listener and the list observer set; the adapter never changes it.
                    holder.itemView.isSelected= item.isSelect
                    holder.setVisible(R.id.rlTop,status)
                }
            }

            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int
            ):QuickViewHolder  {
                return  QuickViewHolder(R.layout.adapter_vipcard_price_list_item,parent)
            }
        }
        dataBinding.rvList.adapter = adapter
        showPrivacyContent(this,dataBinding.tvAgreement)
    }

    override fun initListener() {
        dataBinding.ivVipCentreBack.setOnClickListener {
            finish()
        }

        dataBinding.ivWechat.setOnClickListener {
            dataBinding.ivWechat.setSelected(true)
            dataBinding.ivZfb.setSelected(false)
            // These codes differ from the configuration's "weixin": createOrder receives either
            // "wxpay" or "alipay".
            payWay = "wxpay"
        }
        dataBinding.ivZfb.setOnClickListener {
            dataBinding.ivWechat.setSelected(false)
            dataBinding.ivZfb.setSelected(true)
            payWay = "alipay"
        }
        dataBinding.tvBuyVip.setOnClickListener {
            // payWay starts empty, so the user must tap a payment icon first, and the toast asks
            // them to choose a payment method.
            if (payWay=="") {
                ToastUtils.showShort("请选择支付方式")
                return@setOnClickListener
            }
            mineViewModel.createOrder(payWay,selectId.toString())
        }

        adapter.setOnItemClickListener { _, _, position ->
            (0 until adapter.items.size).forEach {
                if (it==position){
                    val item = adapter.items[it]
                    val status = adapter.items[it].first_status==1
                    val priceStr = if(status) item.first_price else item.price
                    dataBinding.tvBuyVip.text = "同意协议并支付"+priceStr+"元"
                    selectId = adapter.items[it].id
                    item.isSelect =true
                }else{
                    adapter.items[it].isSelect =false
                }
            }
            // All rows are redrawn because the previously selected row may be anywhere in the
            // list.
            adapter.notifyDataSetChanged()

        }
    }

    override fun initObserve() {
        super.initObserve()
        mineViewModel.getList.observe(this,{ resp ->
            resp.parseData {
                success {
                    // The first level is preselected before submitList, so it is drawn highlighted
                    // and the button already shows its price. For example, first_status 1 with
                    // first_price 9.9 makes the button read 同意协议并支付9.9元. An empty or null list
                    // leaves the previous state untouched.
                    if (!it.level.isNullOrEmpty()){
                        val item =  it.level[0]
                        val status = item.first_status==1
                        val priceStr = if(status) item.first_price else item.price
                        selectId = item.id
                        item.isSelect =true
                        dataBinding.tvBuyVip.text = "同意协议并支付"+priceStr+"元"
                        adapter.submitList(it.level)
                    }

                }
                error { errorCode, errorMsg ->
                  showToast(errorMsg)
                }
            }
        })
        loginViewModel.getMyUserInfoData.observe(this, {
            setData(it)
        })
        // 创建订单的结果
        mineViewModel.createOrder.observe(this, { res ->
            if (payWay == "alipay") {
                val runnable = Runnable {
                    // 构造PayTask 对象
                    val alipay = PayTask(this)
                    // 调用支付接口，获取支付结果
                    val result = alipay.payV2(res.data ?: "", true)
                    val msg = Message.obtain()
                    msg.what = SDK_PAY_FLAG
                    msg.obj = result
                    mHandler.sendMessage(msg)
                }
                val payThread = Thread(runnable)
                payThread.start()
            }
        })
        // A value of 1 reloads levels and profile just as an Alipay success does. Null or any
        // other value does nothing.
        LiveEventBus.get<Int>("wxPay").observe(this) {
            if (it != null) {
                if (it == 1) {
                    mineViewModel.getList()
                    loginViewModel.getMyUserInfo()
                }
            }
        }
    }

    override fun loadData() {
        super.loadData()
        mineViewModel.getList()
        loginViewModel.getMyUserInfo()
        // WXPayUtils is built with this activity after the first two requests are sent.
        wxPayUtils = WXPayUtils(this)
    }

    private var payWay = ""
    /**
     * Tags the Alipay result message so handleMessage can tell it apart from any other message.
     */
    private val SDK_PAY_FLAG: Int = 10001


    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                // The message object is the map returned by payV2, wrapped in PayResult to read
                // its status and result fields.
                val result = PayResult(msg.obj as Map<String?, String?>)

                val resultInfo = result.result
                val resultStatus = result.resultStatus
                Log.e("===支付成功===", resultStatus)
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Log.e("===支付成功===", "==")
                    mineViewModel.getList()
                    loginViewModel.getMyUserInfo()
                    ToastUtils.showShort("支付成功")

                }else {
                    // 判断resultStatus 为非9000则代表可能支付失败
                    Log.e("===支付失败===", resultInfo.toString() + "==" + result)
                    ToastUtils.showShort("支付失败")
                }
            }
        }
    }
    private var orderString = ""

    @SuppressLint("SetTextI18n")
    private fun setData(baseResp: BaseResp<UserData>) {
        // A response with no data leaves the header unchanged.
        val item = baseResp.data ?: return
        GlideUtils.loadImageAvatar(dataBinding.ivHead, item.avatar)
        dataBinding.tvName.text = item.nickname
        // Only an exactly empty levelEndTime counts as no membership. Otherwise the end time is
        // shown, and tvMember is made visible with the level name.
        if ("" == item.levelEndTime) {
            dataBinding.tvTime.text = "尚未购买会员"
        } else {
            dataBinding.tvTime.text = "会员有效时间：" + item.levelEndTime
            dataBinding.tvMember.visibility = View.VISIBLE
            dataBinding.tvMember.text = item.movieLevelName
        }
    }

    private fun showPrivacyContent(context: Context, tvPrivacy: TextView) {
        val agreementText = "《会员协议》"
        val agreement = SpannableString(agreementText)
        val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#999999"))
        // updateDrawState does not call super, so the link gets no link colour or underline, only
        // a transparent background.
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.bgColor = Color.TRANSPARENT
            }

            override fun onClick(view: View) {
                ProtocolActivity.start(this@VipCentreActivity, "会员协议", BaseUrls.BASE_HUIYUAN_URL)
            }
        }
        // The click span covers the whole bracketed title, so tapping any of its characters opens
        // the protocol page.
        agreement.setSpan(clickableSpan, 0, agreement.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val prefix = "开通会员表示同意"
        val builder = SpannableStringBuilder()
        builder.append(prefix)
        // prefix is 8 characters long, so the grey span covers offsets 0 to 8. That is the whole
        // prefix, and it stops before the agreement link appended next.
        builder.setSpan(foregroundColorSpan, builder.length - 8, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.append(agreement)
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacy.text = builder
    }



}
