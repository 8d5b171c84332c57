/*
 * Shows the user's profile page (avatar, nickname, level, invite code, coin and withdraw figures,
 * VIP name) and a fixed grid of action entries that open other screens or web pages. initView
 * builds the grid and the floating drag view, initListener wires every click, and initObserve
 * subscribes to the refresh event and to the view model's user-info result. doGetMyUserInfoData
 * fills the views; if it runs before the view exists it parks the response in pendingUserInfo,
 * which initObserve replays once. userData and picList are set by that method and read later by
 * the avatar, home and share clicks.
 */
package com.beldera.app.v.main.fragment

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.beldera.app.AppApplication
import com.beldera.app.R
import com.beldera.app.ad.AppAdConfig
import com.beldera.app.base.fragment.BaseFragment
import com.beldera.app.data.user.UserData
import com.beldera.app.databinding.FragmentMineBinding
import com.beldera.app.enums.MainBottomType
import com.beldera.app.m_vm.login.LoginViewModel
import com.beldera.app.net.BaseResp
import com.beldera.app.net.parseData
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.utils.gone
import com.beldera.app.utils.glide.GlideUtils
import com.beldera.app.v.common.activity.PhotoPreviewActivity
import com.beldera.app.v.common.activity.ProtocolActivity
import com.beldera.app.v.common.activity.WebActivity
import com.beldera.app.v.main.activity.MainActivity
import com.beldera.app.v.main.adapter.ActionInfo
import com.beldera.app.v.main.adapter.MineActionAdapter
import com.beldera.app.v.mine.activity.MineDetailsActivity
import com.beldera.app.v.mine.activity.OfficialGroupActivity
import com.beldera.app.v.mine.activity.VideoHistoryActivity
import com.beldera.app.v.mine.activity.VipCentreActivity
import com.beldera.app.v.mine.activity.WithdrawActivity
import com.beldera.app.v.mine.activity.setting.SettingActivity
import com.beldera.app.v.mine.pay.WXPayUtils
import com.beldera.app.v.mine.view.DragViewHelper
import com.beldera.app.v.splash.activity.PrivacyPolicyActivity
import com.jeremyliao.liveeventbus.LiveEventBus

class MineFragment : BaseFragment<FragmentMineBinding>() {

    /**
     * Built in initView from the host activity; only the share type "2" branch uses it.
     */
    private var wxPayUtils: WXPayUtils? = null

    private val loginViewModel: LoginViewModel by viewModels()

    private var mineActionAdapter: MineActionAdapter? = null

    /**
     * Stays null until the first successful user-info response, so until then the home click does
     * nothing and share type "1" returns without opening anything.
     */
    var userData: UserData? = null
    /** The main screen can hand the user info on before this page's view exists; initObserve shows it then. */
    private var pendingUserInfo: BaseResp<UserData>? = null
    /**
     * Holds at most one entry, the current avatar URL, cleared and refilled on each success; it is
     * empty before the first load when the avatar is tapped.
     */
    val picList = arrayListOf<String>()

    override fun initObserve() {
        super.initObserve()
        // Any post of "UpdateUserInfoEvent" triggers a fresh fetch; the result comes back through
        // getMyUserInfoData below, which redraws this screen. The observer ends with this view.
        LiveEventBus.get<Any>("UpdateUserInfoEvent").observe(viewLifecycleOwner) {
            loginViewModel.getMyUserInfo()
        }
        // Every user-info result, whether from the event above or any other call to getMyUserInfo,
        // goes through doGetMyUserInfoData.
        loginViewModel.getMyUserInfoData.observe(this) { doGetMyUserInfoData(it) }
        // The field is cleared before the call, and the view now exists, so the parked response is
        // shown exactly once and not parked again.
        pendingUserInfo?.let { pendingUserInfo = null; doGetMyUserInfoData(it) }
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        // The condition passed to gone is true whenever vip_status is anything other than the
        // string "1", including when configurationInfo is null.
        dataBinding.clVipInfo.gone(AppAdConfig.configurationInfo?.vip_status != "1")
    }

    override fun initView(view: View) {
        super.initView(view)

        wxPayUtils = WXPayUtils(activity)

        mineActionAdapter = MineActionAdapter()
        dataBinding.recycler.adapter = mineActionAdapter
        mineActionAdapter?.let {
            // Each label is also the key the item click handler matches on, so changing a label
            // here means changing the same string in that when block.
            val mineActionList = mutableListOf<ActionInfo>()
            mineActionList.add(ActionInfo(R.drawable.ic_record, "播放记录"))
            mineActionList.add(ActionInfo(R.drawable.ic_collection, "我的收藏"))
            mineActionList.add(ActionInfo(R.drawable.ic_team, "我的团队"))
            mineActionList.add(ActionInfo(R.drawable.ic_group_chat, "官方群"))
            mineActionList.add(ActionInfo(R.drawable.ic_play_introduce, "玩法介绍"))
            mineActionList.add(ActionInfo(R.drawable.ic_share, "分享"))
            mineActionList.add(ActionInfo(R.drawable.ic_user_protocal, "用户协议"))
            mineActionList.add(ActionInfo(R.drawable.ic_privity_protocal, "隐私政策"))
            it.submitList(mineActionList)
        }

        // The floating draggable view switches to bottom tab MONEY, the same target as tvGoTask, and
        // adds an interstitial only when task interstitials are enabled.
        DragViewHelper.addDragView(requireActivity(), dataBinding.root, R.drawable.mine_ad) {
            (activity as MainActivity).showBottomTab(MainBottomType.MONEY)
            if (AppAdConfig.isTaskInterstitialAdEnable) {
                (activity as MainActivity).loadInterstitialAd()
            }
        }
    }

    override fun initListener() {
        super.initListener()
        dataBinding.ivAvatar.doClickDelay {
            // Opens the preview at index 0 of picList, the only position it ever fills.
            PhotoPreviewActivity.start(requireActivity(), picList, 0)
        }
        dataBinding.mineTvHome.doClickDelay {
            userData?.let { user ->
                MineDetailsActivity.start(requireActivity(), user.uid.toString())
            }
        }
        dataBinding.tvCash.doClickDelay {
            WithdrawActivity.start(requireActivity())
        }

        dataBinding.viewCoin.doClickDelay {
            // The token is read from SPUtils at click time, so a token saved after this page was
            // built is still used.
            WebActivity.start(
                requireActivity(),
                "金币明细",
                "https://portal.example/web/#/pages/detail/detail?token=${SPUtils.getInstance().getString("key_token")}"
            )
        }

        dataBinding.tvVipCharge.doClickDelay {
            startActivity(Intent(activity, VipCentreActivity::class.java))
        }

        mineActionAdapter?.setOnItemClickListener { _, _, position ->
            val actionInfo = mineActionAdapter?.getItem(position)
            // The item is looked up by position and matched by its text; a null item or a label
            // with no branch does nothing.
            when (actionInfo?.text) {
                "播放记录" -> {
                    // The same history screen serves both entries: 1 here for play records, 2
                    // below for favourites.
                    VideoHistoryActivity.start(requireActivity(), 1)
                }

                "我的收藏" -> {
                    VideoHistoryActivity.start(requireActivity(), 2)
                }

                "奖金池" -> {
                    WebActivity.start(
                        requireActivity(),
                        "奖金池",
                        "https://portal.example/web/#/pages/reward/reward"
                    )
                }

                "我的团队" -> {
                    WebActivity.start(
                        requireActivity(),
                        "我的团队",
                        "https://portal.example/web/#/pages/my_team/my_team?token=${
                            SPUtils.getInstance().getString("key_token")
                        }"
                    )
                }

                "官方群" -> {
                    OfficialGroupActivity.start(
                        requireActivity(),
                        AppAdConfig.configurationInfo?.game_qq_group
                    )
                }

                "分享" -> {
                    // shareType picks the channel: "1" opens the invite link in an external viewer
                    // through ACTION_VIEW, "2" shares it through WXPayUtils with the app name as
                    // title, "3" opens it inside WebActivity, and any other value does nothing.
                    when (AppAdConfig.shareType) {
                        "1" -> {
                            // Nothing opens until user info has loaded the invite link.
                            val uri = Uri.parse(userData?.inviteurl ?: return@setOnItemClickListener)
                            startActivity(Intent(Intent.ACTION_VIEW, uri))
                        }

                        "2" -> {
                            wxPayUtils?.wxWebShare(
                                getString(R.string.app_name),
                                "分享好友",
                                "${userData?.inviteurl}",
                                0
                            )
                        }

                        "3" -> {
                            WebActivity.start(
                                requireActivity(),
                                "分享好友",
                                userData?.inviteurl.toString()
                            )
                        }

                        else -> {
                        }
                    }
                }

                "玩法介绍" -> {
                    // The explanation text is not loaded here; it comes from the configuration's
                    // invite_friends value and is handed to PrivacyPolicyActivity as the "content"
                    // extra.
                    startActivity(
                        Intent(
                            context,
                            PrivacyPolicyActivity::class.java
                        )
                            .putExtra("title", "玩法介绍")
                            .putExtra("content", AppAdConfig.configurationInfo?.invite_friends)
                    )
                }

                "用户协议" -> {
                    ProtocolActivity.start(
                        requireActivity(),
                        requireActivity().getString(R.string.dialog_user_agreement_title),
                        "https://portal.example/web1/index.html#/"
                    )
                }

                "隐私政策" -> {
                    ProtocolActivity.start(
                        requireActivity(),
                        requireActivity().getString(R.string.dialog_privacy_title),
                        "https://portal.example/web2/index.html#/"
                    )
                }
            }
        }
        dataBinding.ivSetting.doClickDelay {
            startActivity(Intent(context, SettingActivity::class.java))
        }

        dataBinding.clMoney.doClickDelay { }

        // Same tab switch as the floating drag view, but without the optional interstitial ad.
        dataBinding.tvGoTask.doClickDelay {
            (activity as MainActivity).showBottomTab(MainBottomType.MONEY)
        }

        dataBinding.clVipInfo.doClickDelay {
            VipCentreActivity.start(requireActivity())
        }
    }


    fun doGetMyUserInfoData(resp: BaseResp<UserData>) {
        // Only the most recent early response is kept; a second call before the view exists
        // replaces the first.
        if (view == null) {
            pendingUserInfo = resp
            return
        }
        // Only onSuccess is set, so for any other outcome this method changes no field and no
        // view.
        resp.parseData {
            // Besides the views, a success writes the user to the global AppApplication.userData
            // and stores the uid under "key_userId" for other code to read.
            onSuccess = {
                AppApplication.userData = it
                SPUtils.getInstance().put("key_userId", it.uid)
                picList.clear()
                picList.add(it.avatar)
                userData = it
                GlideUtils.loadImageAvatar(dataBinding.ivAvatar, it.avatar)
                dataBinding.mineTvNickname.text = it.nickname
                dataBinding.mineTvLv.text = "等级：${it.level}"
                dataBinding.mineTvIcode.text =
                    StringUtils.getString(R.string.login_input_invite_code_label) + ":${it.inviteCode}"
                dataBinding.tvCoinNum.text = it.coin.toString()
                dataBinding.tvMoney.text = it.personalWithdrawPrice
                dataBinding.tvVipType.text = it.movieLevelName
            }
        }
    }


}
