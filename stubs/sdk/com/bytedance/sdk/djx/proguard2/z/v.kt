// Stand-in for the story reader's page data of the content SDK (internal): v is a page (chapter id,
// page count, index e(), header title, lockers g()); p is a page request (previous, current, next).
package com.bytedance.sdk.djx.proguard2.z

import com.bytedance.sdk.djx.proguard2.m.a
import com.bytedance.sdk.djx.proguard2.t.b

class v(val text: String, private val index: Int) {
    var chapterId = ""
    var pageCount = 0
    var title = ""
    private val lockers = mutableListOf<a>()

    fun c(id: String) { chapterId = id }
    fun d() = chapterId
    fun d(count: Int) { pageCount = count }
    fun e() = index
    fun b(header: String) { title = header }
    fun g() = lockers
}

class p(val dataArray: Array<v>, val readerClient: b)
