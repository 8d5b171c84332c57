/*
 * Feeds the drama grid with drama-SDK search results for the fixed content string, paged by the
 * grid's page and count.
 */
package com.beldera.app.v.mine.fragment

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama

/** Dramas whose title or description contains [content]. */
class DramaSearchListFragment(private val content: String = "") : DramaGridFragment() {
    override fun request(page: Int, count: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>) =
        DJXSdk.service().searchDrama(content, page, count, callback)
}
