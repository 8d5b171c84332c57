package com.beldera.app.v.main.view

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.nov.api.widget.AbsNovPageView

/** A whole reader page between story pages; [getView] is the container its banner ad is loaded into. */
class NovBannerPageView(activity: Activity) : AbsNovPageView() {
    private val container = FrameLayout(activity)

    override fun getView(): ViewGroup? = container
}
