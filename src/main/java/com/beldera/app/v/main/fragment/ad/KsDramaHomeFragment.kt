/*
 * Embeds a content SDK's tube page in this fragment and wires up its interaction listener.
 * initView first sets the top image's height to the status-bar height, then calls showContentPage.
 * That method builds the page parameters, loads the page for a fixed scene and puts its fragment
 * into the container through the child fragment manager. Only after that does it set the listener.
 * The loaded page is kept in a field so onDestroy can destroy it.
 */
package com.beldera.app.v.main.fragment.ad

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.beldera.app.R
import com.beldera.app.base.fragment.BaseFragment
import com.beldera.app.databinding.PublicFragmentEmptyBinding
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.KsTubePage
import com.kwad.sdk.api.tube.KSTubeChannelData
import com.kwad.sdk.api.tube.KSTubeParam

class KsDramaHomeFragment : BaseFragment<PublicFragmentEmptyBinding>() {
    private var mKSTubePage: KsTubePage? = null
    private var mKSTubeParam: KSTubeParam? = null

    override fun initView(view: View) {
        super.initView(view)
        // Each step is null-safe, so a layout without ivTop is left unchanged.
        val topView = this.view?.findViewById<ImageView>(R.id.ivTop)
        val layoutParams = topView?.layoutParams
        layoutParams?.height = BarUtils.getStatusBarHeight()
        topView?.layoutParams = layoutParams
        showContentPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the tube page loaded in showContentPage; nothing happens if it was never
        // loaded.
        mKSTubePage?.destroy()
    }

    private fun showContentPage() {
        // The user id is read from SPUtils under key_userId and passed on as its decimal text.
        mKSTubeParam = KSTubeParam.obtain()
            .setFreeEpisodeCount(5) //免费集数
            .setUnlockEpisodeCount(5) //已解锁集数
            .setShowTitleBar(false) //是否展示原生的标题栏
            .setUserId(SPUtils.getInstance().getLong("key_userId").toString()) //用户的userId
            .setDisableUnLockTipDialog(true) //是否禁用原生解锁弹窗
            .setDisableAutoOpenPlayPage(true) //是否禁用自动打开播放页
            .setDisableShowTubePanelEntry(false) //是否禁用播放详情页漫剧弹层入口
            .setDetailPageMode(0)
            .setHideDetailTitleBar(true) //是否隐藏播放详情页标题栏
            .setHideDetailBottomTitle(true) //是否隐藏播放详情页简介标题
            .setHideDetailPlaySeekbar(false) //是否隐藏播放详情页进度条
        val mKSScene = KsScene.Builder(90009005L).build()
        mKSTubePage = KsAdSDK.getLoadManager().loadTubePage(mKSScene, mKSTubeParam)

        // 将KsTubePage的fragment放入容器
        val transaction = childFragmentManager.beginTransaction()
        // Both the page and its fragment must be non-null here, or this throws.
        transaction.replace(R.id.fl_container, mKSTubePage!!.fragment!!)
        // The commit runs at once, so the fragment is in place before the listener is set, and it
        // goes ahead even after state has been saved.
        transaction.commitNowAllowingStateLoss()
        initContentPageListener()
    }

    private fun initContentPageListener() {
        mKSTubePage!!.setPageInteractListener(object : KsTubePage.InteractListener {
            /**
             * 配置是否需要解锁
             * @param item ContentItem
             * @return Boolean
             */
            override fun isNeedBlock(item: KsContentPage.ContentItem): Boolean {
                // Blocking follows each item's own lock flag.
                return item.tubeData.isLocked
            }

            /**
             * 解锁广告的回调，此处不做处理
             * @param activity Activity
             * @param item ContentItem
             * @param callback RewardCallback
             */
            override fun showAdIfNeeded(
                activity: Activity,
                item: KsContentPage.ContentItem,
                callback: KsTubePage.RewardCallback
            ) {
            }

            /**
             * 详情页漫剧切换时的回调，此处不做处理
             * @param tubeChannelData KSTubeChannelData
             */
            override fun onTubeChannelClick(tubeChannelData: KSTubeChannelData) {

            }
        })
    }
}
