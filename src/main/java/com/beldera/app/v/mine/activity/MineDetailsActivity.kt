/*
 * Shows and edits the signed-in user's profile. Each resume asks LoginViewModel for the user info,
 * and its observer fills the avatar and two adapters stacked in one RecyclerView: the ID and
 * nickname rows, then the phone, Alipay and password rows. Avatar and row clicks open a picker, a
 * dialog or another screen, and their results go to MineViewModel.updateUserInfo. A successful
 * update response requests the user info again, so the lists refresh. The adapters are lateinit,
 * so initViews must run before initListener attaches the item click listeners.
 */
package com.beldera.app.v.mine.activity

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.beldera.app.AppApplication
import com.beldera.app.R
import com.beldera.app.base.activity.BasePermissionsActivity
import com.beldera.app.base.activity.BaseTitleActivity
import com.beldera.app.data.user.UserData
import com.beldera.app.databinding.ActivityMineDetailsBinding
import com.beldera.app.m_vm.login.LoginViewModel
import com.beldera.app.m_vm.mine.MineViewModel
import com.beldera.app.net.BaseResp
import com.beldera.app.net.HashMapNonNull
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.utils.glide.GlideUtils
import com.beldera.app.v.mine.activity.setting.WithdrawSettingActivity
import com.beldera.app.v.mine.adapter.MineInfo
import com.beldera.app.v.mine.adapter.MineInfoAdapter
import com.beldera.app.v.mine.dialog.BindPhoneDialog
import com.beldera.app.v.mine.dialog.UpdateNicknameDialog
import com.beldera.app.v.mine.dialog.UpdatePwdDialog

/**
 * 功能描述：个人资料
 */
class MineDetailsActivity : BaseTitleActivity<ActivityMineDetailsBinding>(2) {

    val loginViewModel: LoginViewModel by viewModels()
    val mineViewModel: MineViewModel by viewModels()

    lateinit var mineInfoAdapter: MineInfoAdapter
    lateinit var mineSettingAdapter: MineInfoAdapter

    /**
     * Starts as the launch extra and is overwritten with data.uid on each successful info load.
     */
    var userId = ""
    var nickname = ""
    private var mSelfUserId: Long = 0L


    // 伴生对象
    companion object {
        /**
         * 跳转入口
         */
        @JvmStatic
        fun start(context: Context, userId: String) {
            // 携带参数
            val intent = Intent(context, MineDetailsActivity::class.java)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
        }
    }

    override fun initExtras() {
        super.initExtras()
        // getStringExtra gives null when the extra is absent, and toString() then turns it into
        // the text "null" rather than an empty string.
        userId = intent.getStringExtra("userId").toString()
    }

    override fun initTitle() {
        super.initTitle()

        setBackDrawable(R.drawable.public_btn_black_back_icon)
        setGuideHeight()
        mSelfUserId = SPUtils.getInstance().getLong("key_userId")
        setTitleVisible(resources.getString(R.string.basic_information_title))


    }

    override fun initObserve() {
        super.initObserve()
        loginViewModel.getMyUserInfoData.observe(this) {
            doGetPersonalDetailsInfoData(it)
        }

        mineViewModel.updateUserInfoLiveData.observe(this) { resp ->
            doGetUpdateUserData(resp)
        }
    }


    override fun initViews() {
        mineInfoAdapter = MineInfoAdapter(true)
        mineSettingAdapter = MineInfoAdapter(false)
        val concatAdapter = ConcatAdapter()
        concatAdapter.addAdapter(mineInfoAdapter)
        concatAdapter.addAdapter(mineSettingAdapter)
        // Each listener below switches on positions that follow the order of the list submitted to
        // that adapter in doGetPersonalDetailsInfoData.
        dataBinding.recycler.adapter = concatAdapter

    }

    override fun initListener() {
        super.initListener()

        // 设置头像 点击事件
        dataBinding.ivAvatar.doClickDelay {
            doClickAvatar()
        }

        mineInfoAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                // Row 0 is the read-only ID, so only the nickname row at position 1 reacts.
                1 -> {
                    // 设置昵称
                    UpdateNicknameDialog(this).setOnClickListener {
                        mineViewModel.updateUserInfo(nickname = it)
                    }.show()

                }
            }
        }

        mineSettingAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                // Positions 0 to 2 match the phone, Alipay account and password rows in
                // settingArray.
                0 -> {
                    // 绑定手机号
                    BindPhoneDialog(this)
                        .setOnClickListener {
                            showLoadingDialog()
                            mineViewModel.updateUserInfo(mobile = it)
                        }.show()
                }

                1 -> {
                    // 提现
                    WithdrawSettingActivity.start(this)
                }

                2 -> {
                    // 修改密码
                    UpdatePwdDialog(this)
                        .setOnClickListener { oldPassword, password1, _ ->
                            showLoadingDialog()
                            // The dialog's third value is ignored, so only the old and new
                            // passwords are sent.
                            mineViewModel.updateUserInfo(newPwd = password1, oldPwd = oldPassword)
                        }.show()
                }
            }
        }


    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from WithdrawSettingActivity or a dialog shows
        // current data.
        loginViewModel.getMyUserInfo()
    }

    private fun doClickAvatar() {
        chooseLocalPic(true, 1, true, object : BasePermissionsActivity.OnGetLocalPicListener {
            override fun getLocalPic(photoPath: ArrayList<String>?) {
                if (photoPath == null) {
                    return
                }
                // Only the first picked path is uploaded, and an empty list sends nothing.
                if (photoPath.size > 0) {
                    showLoadingDialog()
                    mineViewModel.updateUserInfo(image = photoPath[0])
                }
            }
        })
    }

    // 获取个人详情
    private fun doGetPersonalDetailsInfoData(resp: BaseResp<UserData>) {
        dismissLoadingDialog()
        resp.parseData {
            success { data ->
                userId = data.uid.toString()
                nickname = data.nickname
                // Also cached application-wide, so other screens read the latest profile.
                AppApplication.userData = data
                // 头像
                GlideUtils.loadImageAvatar(dataBinding.ivAvatar, data.avatar)

                // 基本信息
                val infoArray = arrayOf(
                    MineInfo(data.uid.toString(), "ID"),
                    MineInfo(data.nickname, "昵称"),
                )
                mineInfoAdapter.submitList(infoArray.toList())

                // 设置相关
                val name = desensitizeUsername(data.alipayAccountName ?: "") + desensitizePhoneNumber(data.alipayAccount ?: "")
                val settingArray = arrayOf(
                    MineInfo("绑定手机号", iconResId = R.drawable.ic_mine_bind_phone),
                    MineInfo("绑定支付宝账号", value = name, iconResId = R.drawable.ic_mine_bind_ali_pay),
                    MineInfo("修改密码", iconResId = R.drawable.ic_login_password),
                )
                mineSettingAdapter.submitList(settingArray.toList())
            }
        }
    }

    // 修改信息
    private fun doGetUpdateUserData(resp: BaseResp<HashMapNonNull>) {
        // Runs for every update response, so the loading dialog shown before the update closes
        // whether or not it succeeded.
        dismissLoadingDialog()
        resp.parseData {
            success { _ ->
                loginViewModel.getMyUserInfo()
                ToastUtils.showShort("修改成功")
            }
        }
    }

    fun desensitizeUsername(username: String): String {
        return when {
            username.isEmpty() -> ""
            // Keeps the first character and replaces the rest with one star. "AB" becomes "A*",
            // and a single character "A" also becomes "A*", because replaceRange(1, 1, "*")
            // inserts a star at the end.
            username.length <= 2 -> username.replaceRange(1, username.length, "*")
            else -> {
                // Longer names keep their first and last characters and mask each one between. A
                // 5-character name becomes first + "***" + last.
                val firstChar = username.substring(0, 1)
                val masked = "*".repeat(username.length - 2)
                val lastChar = username.substring(username.length - 1)
                "$firstChar$masked$lastChar"
            }
        }
    }


    fun desensitizePhoneNumber(phoneNumber: String): String {
        // Each run of 11 digits is masked in the middle and wrapped in brackets, so "13812345678"
        // becomes "(138****5678)". Text without such a run, such as an email address, comes back
        // unchanged. In a longer digit run, only the leftmost 11 digits are rewritten.
        return phoneNumber.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "($1****$2)")
    }
}
