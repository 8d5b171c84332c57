// Stand-in for the novel/story SDK's reader helpers (internal): d = page checks, e = redraw requests.
package com.bytedance.sdk.nov.core.reader

import com.bytedance.sdk.djx.proguard2.p.f
import com.bytedance.sdk.djx.proguard2.t.b
import com.bytedance.sdk.djx.proguard2.z.v
import com.bytedance.sdk.nov.api.model.NovPage

object d {
    /** The first page of a locked chapter gets a locker. */
    fun a(page: v, chapter: f) = chapter.locked && page.e() == 0
    /** Already locked. */
    fun d(page: v) = page.g().isNotEmpty()
    fun b(page: v) = NovPage(page.d(), page.e())
}

class e {
    companion object a {
        fun b(from: Int, client: b) = client.onRedraw(from)
    }
}
