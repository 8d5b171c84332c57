// Stand-in for the novel/story SDK's page draw helper (internal): a() = footer height in px.
package com.bytedance.sdk.nov.core.reader.depend

class NovPageDrawHelper(private val footer: Int) {
    fun a() = footer
}
