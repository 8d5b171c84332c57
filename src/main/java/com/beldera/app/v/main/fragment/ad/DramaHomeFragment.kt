/*
 * Shows the SDK's drama home feed under a history button and a search box. init builds the home
 * params, hides the back button and page title, and sends item taps to DramaDetailActivity. The
 * widget fragment replaces whatever sits in fl_container. init runs at view setup and again on
 * each "DramaHomeFragment" event. onResume starts the SDK when it has not started, and resume,
 * pause, hidden-change and visibility-hint calls are passed on to the widget fragment.
 */
package com.beldera.app.v.main.fragment.ad

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams
import com.beldera.app.R
import com.beldera.app.base.fragment.BaseFragment
import com.beldera.app.csj.DJXHolder
import com.beldera.app.csj.DefaultDramaUnlockListener
import com.beldera.app.databinding.PublicFragmentEmptyBinding
import com.beldera.app.utils.ClickDelayUtils.doClickDelay
import com.beldera.app.v.main.activity.DramaDetailActivity
import com.beldera.app.v.mine.activity.VideoHistoryActivity
import com.beldera.app.v.mine.activity.VideoSearchActivity
import com.jeremyliao.liveeventbus.LiveEventBus

class DramaHomeFragment : BaseFragment<PublicFragmentEmptyBinding>() {
    private var djxWidget: IDJXWidget? = null

    override fun initView(view: View) {
        super.initView(view)
        dataBinding.root.background = null
        init()

        // The fragment is the lifecycle owner here; each event builds a new widget that replaces
        // the old one, so a post sent after the SDK starts fills in a feed that the first attempt
        // left empty.
        LiveEventBus.get<Any>("DramaHomeFragment").observe(this) {
            init()
        }
    }

    override fun initListener() {
        super.initListener()

        // 历史
        dataBinding.tvhistory.doClickDelay {
            VideoHistoryActivity.start(requireActivity(), 1)
        }

        dataBinding.tvSearch.doClickDelay {
            // Only null or empty text is skipped; the text is not trimmed, so text made only of
            // spaces is still sent.
            if (dataBinding.etContent.text.isNullOrEmpty()) return@doClickDelay

            startActivity(
                Intent(context, VideoSearchActivity::class.java)
                    .putExtra("content", "${dataBinding.etContent.text}")
            )
            // The search text has already been copied into the intent extra as a string, so
            // clearing the box here does not change what is sent.
            dataBinding.etContent.setText("")
            dataBinding.etContent.clearFocus()
            KeyboardUtils.hideSoftInput(dataBinding.etContent)
        }

    }


    private fun init() {
        if (DJXSdk.isStartSuccess()) {
            val params = DJXWidgetDramaHomeParams.obtain(
                DJXDramaDetailConfig.obtain(
                    DJXDramaUnlockAdMode.MODE_SPECIFIC,
                    FREE_SET,
                    DefaultDramaUnlockListener(activity, LOCK_SET)
                )
            ).showBackBtn(false).showPageTitle(false).setEnterDelegate { context, djxDrama, i ->
                DramaDetailActivity.outerDrama = djxDrama
                // Both static fields must be set before start so the detail screen can read this
                // drama and where the user entered from.
                DramaDetailActivity.enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.SKIT_MIXED
                DramaDetailActivity.start(context, i)
            }
            djxWidget = DJXSdk.factory().createDramaHome(params)
            djxWidget?.fragment?.userVisibleHint = userVisibleHint
            djxWidget?.let {
                childFragmentManager.beginTransaction()
                    .replace(R.id.fl_container, it.fragment)
                    .commitNowAllowingStateLoss()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (!DJXSdk.isStartSuccess()) {
            // The result is ignored, and the feed is built only in init, so this call starts the
            // SDK but does not show the feed by itself.
            DJXHolder.init(requireActivity().application) { b ->
            }
        }
        djxWidget?.fragment?.onResume()
    }

    override fun onPause() {
        super.onPause()
        djxWidget?.fragment?.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        djxWidget?.fragment?.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        djxWidget?.fragment?.userVisibleHint = isVisibleToUser
    }

    /**
     * FREE_SET goes into the detail config as the free episode count, and LOCK_SET goes to the
     * unlock listener; both are 5.
     */
    companion object {
        // 免费集数，自行设置
        private const val FREE_SET = 5

        // 锁集集数，自行设置
        private const val LOCK_SET = 5
    }
}
