// Stand-in for the short-drama content SDK's widget parameters (drama home, drama detail, draw feed).
package com.bytedance.sdk.djx.params

import android.content.Context
import com.bytedance.sdk.djx.IDJXAdListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig

class DJXWidgetDramaHomeParams private constructor(val detailConfig: DJXDramaDetailConfig) {
    internal var backBtn = true
    internal var pageTitle = true
    internal var delegate: EnterDelegate? = null

    fun showBackBtn(show: Boolean) = apply { backBtn = show }
    fun showPageTitle(show: Boolean) = apply { pageTitle = show }
    /** Called instead of opening the detail when a drama is tapped; index = episode to start at. */
    fun setEnterDelegate(enter: EnterDelegate) = apply { delegate = enter }

    fun interface EnterDelegate {
        fun onEnter(context: Context, drama: DJXDrama, index: Int)
    }

    companion object {
        @JvmStatic
        fun obtain(detailConfig: DJXDramaDetailConfig) = DJXWidgetDramaHomeParams(detailConfig)
    }
}

/** Plays [drama] from episode [index]. */
class DJXWidgetDramaDetailParams(
    val drama: DJXDrama, val index: Int, val detailConfig: DJXDramaDetailConfig, val from: DJXDramaEnterFrom
) {
    enum class DJXDramaEnterFrom { SKIT_MIXED }
}

class DJXWidgetDrawParams(val detailConfig: DJXDramaDetailConfig, val adListener: IDJXAdListener?)
