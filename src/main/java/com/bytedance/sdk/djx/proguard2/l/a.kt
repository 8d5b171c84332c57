/*
 * Decides, for a page handed to the reader, whether a locker should be attached, and adds one if
 * so. The entry method a(p) reads the page data from index 1 of the argument array and returns
 * when d.d is true. Otherwise it asks the host interceptor through onInterceptPage. Only a true
 * answer draws the locker and then calls e.a.b with the stored from value. Without an interceptor,
 * no page is locked, even when a custom view was supplied.
 */
package com.bytedance.sdk.djx.proguard2.l

import com.bytedance.sdk.djx.proguard2.ac.g
import com.bytedance.sdk.djx.proguard2.m.c
import com.bytedance.sdk.djx.proguard2.t.b
import com.bytedance.sdk.djx.proguard2.z.p
import com.bytedance.sdk.djx.proguard2.z.v
import com.bytedance.sdk.djx.utils.HostContext
import com.bytedance.sdk.nov.api.iface.INovLockerInterceptor
import com.bytedance.sdk.nov.api.widget.AbsNovLockerView
import com.bytedance.sdk.nov.core.reader.d
import com.bytedance.sdk.nov.core.reader.depend.NovPageDrawHelper
import com.bytedance.sdk.nov.core.reader.e
import com.dragon.reader.lib.util.f

/**
 * 判断是否需要对当前的页面请求添加组件
 */
class a(
        private val customLockerInterceptor: INovLockerInterceptor?,
        private val customLockerView: AbsNovLockerView?,
        private val from: Int
) : g() {

    override fun a(args: p) {
        customLockerInterceptor ?: return
        val pageData = args.dataArray[1]
        if (d.d(pageData)) return
        val isLock = customLockerInterceptor.onInterceptPage(d.b(pageData))
        if (isLock) {
            a(args.readerClient, pageData)
            e.a.b(from, args.readerClient)
        }
    }

    private fun a(client: b, page: v) {
        // A supplied view is passed on, and run's return skips the fallback call. Passing null
        // selects the default drawable.
        customLockerView?.run {
            a(page, client, this)
            return
        }

        a(page, client, null)
    }

    private fun a(page: v, client: b, lockerView: AbsNovLockerView?) {
        val rect = client.rectProvider.a()
        // A custom view is used only once its measured height is positive. A height of 0 or less
        // falls back to the default.
        val lockerDrawable = if (lockerView != null && lockerView.realMeasureHeight > 0) {
            c(lockerView, lockerView.realMeasureHeight.toFloat())
        } else {
            com.bytedance.sdk.djx.proguard2.m.e(HostContext.getContext())
        }
        // The default drawable, used also for a custom view not yet measured, is 400 dp tall.
        var offY: Int = lockerView?.realMeasureHeight?.takeIf { it > 0 } ?: f.a(HostContext.getContext(), 400f)
        // The locker sits its own height above the page area's bottom, raised further by the draw
        // helper's value. For example, a bottom of 2000, a height of 600 and a helper value of 100
        // give offY 1300.
        offY = rect.bottom - offY - (client.o() as NovPageDrawHelper).a()
        lockerDrawable.a(rect.left, offY, rect.width())
        page.g().add(lockerDrawable)
    }
}
