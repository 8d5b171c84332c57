package com.beldera.app.v.main.fragment.ad

import android.view.View
import com.blankj.utilcode.util.BarUtils
import com.beldera.app.R
import com.beldera.app.base.fragment.BaseFragment
import com.beldera.app.databinding.PublicFragmentEmptyBinding
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsScene

/**
 * Hosts the Kuaishou content (short video) page in fl_container.
 */
class KsVideoFragment : BaseFragment<PublicFragmentEmptyBinding>() {
    override fun initView(view: View) {
        super.initView(view)
        // ivTop is sized to the status bar height, as in KsDramaHomeFragment.
        view.findViewById<View>(R.id.ivTop)?.layoutParams?.height = BarUtils.getStatusBarHeight()
        val contentPage = KsAdSDK.getLoadManager().loadContentPage(KsScene.Builder(90009004L).build())
        contentPage?.fragment?.let {
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_container, it)
                .commitNowAllowingStateLoss()
        }
    }
}
