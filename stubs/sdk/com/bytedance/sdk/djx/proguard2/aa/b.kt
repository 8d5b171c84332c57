// Stand-in for the story reader's page interceptor chain of the content SDK (internal): an interceptor
// (b), its chain (b.a), the chain's result (c: the pages) and source (d: reader client and chapter).
package com.bytedance.sdk.djx.proguard2.aa

import com.bytedance.sdk.djx.proguard2.p.f
import com.bytedance.sdk.djx.proguard2.z.v

interface b {
    fun a(chain: a): c

    interface a {
        fun proceed(src: d): c
        fun source(): d
    }
}

class c(val pageList: List<v>)

class d(val readerClient: com.bytedance.sdk.djx.proguard2.t.b, val chapterInfoProvider: f)
