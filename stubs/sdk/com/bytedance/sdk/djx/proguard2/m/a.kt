// Stand-in for the story reader's locker drawables of the content SDK (internal): a (base, placed by
// a(left, top, width)), c (drawn from a custom locker view), e (the default locker).
package com.bytedance.sdk.djx.proguard2.m

import android.content.Context
import android.graphics.Rect
import com.bytedance.sdk.nov.api.widget.AbsNovLockerView
import com.dragon.reader.lib.util.f

open class a(val height: Int) {
    val bounds = Rect()

    fun a(left: Int, top: Int, width: Int) = bounds.set(left, top, left + width, top + height)
}

class c(val view: AbsNovLockerView, height: Float) : a(height.toInt())

class e(context: Context) : a(f.a(context, 400f))
