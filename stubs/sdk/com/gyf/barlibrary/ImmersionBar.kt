// Stand-in for the old 2.x package name of ImmersionBar (com.gyf.barlibrary): hands every call
// on to com.gyf.immersionbar.ImmersionBar (com.geyifeng.immersionbar:immersionbar).
package com.gyf.barlibrary

import android.app.Activity
import android.view.View
import androidx.annotation.ColorRes
import com.gyf.immersionbar.ImmersionBar as Bar

class ImmersionBar private constructor(private val bar: Bar) {

    fun reset() = apply { bar.reset() }

    fun navigationBarColor(@ColorRes color: Int) = apply { bar.navigationBarColor(color) }

    fun titleBarMarginTop(view: View) = apply { bar.titleBarMarginTop(view) }

    fun init() = bar.init()

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(Bar.with(activity))

        @JvmStatic
        fun setTitleBarMarginTop(activity: Activity, vararg views: View) = Bar.setTitleBarMarginTop(activity, *views)
    }
}
