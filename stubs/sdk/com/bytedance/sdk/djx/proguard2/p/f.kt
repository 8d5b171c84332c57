// Stand-in for the story reader's chapter data of the content SDK (internal): a() id, b() title.
package com.bytedance.sdk.djx.proguard2.p

class f(val id: String, val title: String, val text: String, val locked: Boolean) {
    fun a() = id
    fun b() = title
}
