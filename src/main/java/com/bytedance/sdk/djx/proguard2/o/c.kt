/*
 * Post-processes chapter content in an interceptor chain. It first lets the chain produce the
 * content. It then stamps each page with chapter information and the page total. Finally it adds a
 * locker drawable to pages of p.f chapters for which d.a is true. The drawing step picks a
 * measured custom view or the 400 dp default, in the same way as the l package's a class.
 */
package com.bytedance.sdk.djx.proguard2.o

import com.bytedance.sdk.djx.proguard2.m.e
import com.bytedance.sdk.djx.proguard2.t.b
import com.bytedance.sdk.djx.proguard2.z.v
import com.bytedance.sdk.djx.utils.HostContext
import com.bytedance.sdk.nov.api.widget.AbsNovLockerView
import com.bytedance.sdk.nov.core.reader.d
import com.bytedance.sdk.nov.core.reader.depend.NovPageDrawHelper
import com.dragon.reader.lib.util.f

internal class c(private val customLockerView: AbsNovLockerView?) : com.bytedance.sdk.djx.proguard2.aa.b {

    override fun a(chain: com.bytedance.sdk.djx.proguard2.aa.b.a): com.bytedance.sdk.djx.proguard2.aa.c {
        // Proceeding first means the loop below edits the pages returned by the rest of the chain,
        // not the request.
        val content = chain.proceed(chain.source())

        val source = chain.source()
        // This is the number of pages in this content, and every page receives it through d().
        val chapterCount = content.pageList.size
        val readerClient = source.readerClient
        val bookInfoProvider = readerClient.bookInfoProvider
        for (page in content.pageList) {
            page.c(source.chapterInfoProvider.a())
            page.d(chapterCount)
            // A page whose e() is 0 takes its value from the book data. Every other page takes it
            // from the chapter info provider.
            if (page.e() == 0) {
                page.b(bookInfoProvider.bookData.c())
            } else {
                page.b(source.chapterInfoProvider.b())
            }
        }

        a(content.pageList, chain.source().readerClient)

        return content
    }

    /**
     * 给需要加锁的页面添加锁定组件
     */
    private fun a(pageDataList: List<v>, client: b) {
        for (pageData in pageDataList) {
            val chapterData = client.c().d(pageData.d())
            // The type check comes first. Chapter data of any other kind, including null, is never
            // locked.
            if (chapterData is com.bytedance.sdk.djx.proguard2.p.f && d.a(pageData, chapterData)) {
                a(pageData, client)
            }
        }
    }

    private fun a(page: v, client: b) {
        customLockerView?.run {
            a(page, client, this)
            return
        }

        a(page, client, null)
    }

    private fun a(page: v, client: b, lockerView: AbsNovLockerView?) {
        val rect = client.rectProvider.a()
        val lockerDrawable = if (lockerView != null && lockerView.realMeasureHeight > 0) {
            com.bytedance.sdk.djx.proguard2.m.c(lockerView, lockerView.realMeasureHeight.toFloat())
        } else {
            e(HostContext.getContext())
        }
        // The default drawable, used also for a custom view not yet measured, is 400 dp tall.
        var offY: Int = lockerView?.realMeasureHeight?.takeIf { it > 0 } ?: f.a(HostContext.getContext(), 400f)
        // Example: with a bottom of 1800, the 400 dp default at density 2 (800 px) and a helper
        // value of 50, the locker's top is 950.
        offY = rect.bottom - offY - (client.o() as NovPageDrawHelper).a()
        lockerDrawable.a(rect.left, offY, rect.width())
        page.g().add(lockerDrawable)
    }

    companion object a
}
