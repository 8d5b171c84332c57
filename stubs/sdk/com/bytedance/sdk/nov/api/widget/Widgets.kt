// Stand-in for the novel/story SDK's host-supplied reader views: a whole page, and a locker.
package com.bytedance.sdk.nov.api.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout

abstract class AbsNovPageView {
    abstract fun getView(): View?
}

abstract class AbsNovLockerView(context: Context) : FrameLayout(context) {
    val realMeasureHeight: Int get() = measuredHeight
}
