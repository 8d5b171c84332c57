// Stand-in for the story reader client of the content SDK (internal): page rect (rectProvider.a()),
// draw helper (o()), chapter lookup (c().d(id)), book data (bookInfoProvider.bookData.c() = title),
// and the redraw request [onRedraw].
package com.bytedance.sdk.djx.proguard2.t

import android.graphics.Rect
import com.bytedance.sdk.djx.proguard2.p.f
import com.bytedance.sdk.nov.core.reader.depend.NovPageDrawHelper

class b(bookTitle: String, private val chapters: List<f>, rect: Rect, private val drawHelper: NovPageDrawHelper) {
    val rectProvider = com.bytedance.sdk.djx.proguard2.t.c(rect)
    val bookInfoProvider = com.bytedance.sdk.djx.proguard2.t.d(com.bytedance.sdk.djx.proguard2.t.e(bookTitle))
    var onRedraw: (from: Int) -> Unit = {}

    fun o(): Any = drawHelper
    fun c() = this
    fun d(chapterId: String): Any? = chapters.find { it.a() == chapterId }
}

class c(private val rect: Rect) {
    fun a() = rect
}

class d(val bookData: e)

class e(private val title: String) {
    fun c() = title
}
